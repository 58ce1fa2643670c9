/*
 * Screen that either creates a new group or edits an existing one, depending on the
 * "operation_type" intent extra. onCreate builds the form, fills it from the "group" extra in edit
 * mode, and wires spinners, buttons and touch listeners that copy each choice into plain fields:
 * privacyType, membershipType, answerDuration and imagePath. Members reach membersList from the
 * stored user, from MembersListEventBus events and from showMembersList, and each change rebuilds
 * the list adapter. Done hands the fields to the presenter's create or edit validation, and the
 * view callbacks (showProgressbar, groupNameErrorMsg, closeScreen) report the outcome. Photos come
 * back through onActivityResult as a bitmap that is turned into a file path.
 */
package com.lorvatro.eatraf.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Toast

import com.bumptech.glide.Glide
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.GroupDetailsResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.CreateNewGroupPresenter
import com.lorvatro.eatraf.ui.adapters.GroupPrivacySpinnerAdapter
import com.lorvatro.eatraf.ui.adapters.MembersOrderAdapter
import com.lorvatro.eatraf.utils.Constants
import com.lorvatro.eatraf.utils.MembersListEventBus
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.CreateNewGroupView

import kotlinx.android.synthetic.main.activity_create_new_group.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateNewGroupActivity : BaseActivity<CreateNewGroupPresenter>(), CreateNewGroupView {
    /**
     * Every member shown in the list, in display order; in create mode index 0 holds the signed-in
     * user added by initializeUI, and the whole list is sent on create.
     */
    var membersList = mutableListOf<User>()
    /**
     * Only members added during this screen's life in edit mode; this, not membersList, is what
     * the edit validation receives.
     */
    var newMembersList = mutableListOf<User>()
    var membersAdapter: MembersOrderAdapter? = null
    /**
     * Defaults match spinner position 0, so an untouched privacy or membership spinner still
     * yields a valid value.
     */
    var privacyType = "public"
    var membershipType = "admin"
    /**
     * Seconds taken from answerDurations by spinner position, so the spinner must have no more
     * than five entries or indexing overflows.
     */
    var answerDuration = 10
    val answerDurations = arrayOf(10, 15, 30, 45, 60)
    /**
     * Either "create" or "edit"; every branch in this class compares against those two literals.
     */
    private var operationType: String = "create"
    private var groupData: GroupDetailsResponse.Results? =
        null
    /**
     * Stays null until a camera or gallery result succeeds, and is passed to the presenter as is.
     */
    private var imagePath: String? = null


    override fun instantiatePresenter(): CreateNewGroupPresenter {
        return CreateNewGroupPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released and the EventBus subscription dropped together, pairing the
        // registration made in onCreate.
        presenter.onViewDestroyed()
        EventBus.getDefault().unregister(this)
    }

    private var justOpened: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_create_new_group)
        // The launching intent must carry "operation_type"; without it the !! throws and the
        // screen never opens.
        operationType = intent?.extras?.getString("operation_type")!!


        presenter.onViewCreated()
        // Registration comes before any member events can arrive, so additions made in
        // MembersActivity are caught while this screen is in the back stack.
        EventBus.getDefault().register(this)
        presenter.initializeToolBarHeader(operationType)
        if (operationType == "edit")
            showOldData()

        doneBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (operationType == "edit") {
                    Log.e("imagePath 1", imagePath.toString())

                    // Edit mode needs groupData with a group id, which showOldData loaded in
                    // onCreate; only newly added members are sent.
                    presenter.checkEditDataValidation(
                        groupData?.group?.id!!,
                        imagePath,
                        groupNameET.text.toString(),
                        privacyType,
                        membershipType,
                        answerDuration,
                        newMembersList,
                        groupDescriptionET.text.toString()
                    )
                    Log.e("operationType::" , operationType)
                } else {
                    // Create mode sends the full membersList, including the creator at index 0.
                    presenter.checkCreateDataValidation(
                        imagePath,
                        groupNameET.text.toString(),
                        privacyType,
                        membershipType,
                        answerDuration,
                        membersList,
                        groupDescriptionET.text.toString()
                    )
                    Log.e("operationType::" , operationType)

                }
            }
        })

        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        addMembersBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {

                // The members screen opens on ACTION_DOWN; in edit mode it gets the group id so it
                // can act on the existing group.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    var intent = Intent(this@CreateNewGroupActivity, MembersActivity::class.java)
                    if (operationType == "edit") {
                        intent.putExtra("group_id", groupData?.group?.id)
                        intent.putExtra("operation_type", "edit")

                    } else
                        intent.putExtra("operation_type", "create")

                    startActivity(intent)
                }
                // Passing the event on to the view's own onTouchEvent keeps its normal pressed
                // state and click handling; true is returned only when the view is null.
                return view?.onTouchEvent(event) ?: true

            }
        })
        // Same behaviour as addMembersBtn, so a touch on the whole row and on the button both open
        // the members screen.
        addMemberLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {

                if (event?.action == MotionEvent.ACTION_DOWN) {
                    var intent = Intent(this@CreateNewGroupActivity, MembersActivity::class.java)
                    if (operationType == "edit") {
                        intent.putExtra("group_id", groupData?.group?.id)
                        intent.putExtra("operation_type", "edit")

                    } else
                        intent.putExtra("operation_type", "create")

                    startActivity(intent)
                }
                return view?.onTouchEvent(event) ?: true

            }
        })

        answerDurationSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position maps straight to seconds, e.g. position 2 gives 30.
                answerDuration = answerDurations[position]
            }

        })

        memberShipSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions other than 0 and 1 leave membershipType unchanged.
                when (position) {
                    0 -> {
                        membershipType = "admin"
                    }
                    1 -> {
                        membershipType = "user"
                    }
                }
            }

        })

        groupPrivacySpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        privacyType = "public"
                    }
                    1 -> {
                        privacyType = "private"

                    }
                }
            }
        })

        cameraBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Only ACTION_DOWN triggers the presenter, so one touch starts one photo request.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    presenter.handleProfilePhoto()
                }
                return view?.onTouchEvent(event) ?: true
            }
        })
    }


    // Hides the soft keyboard when a touch lands outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText && !view!!.javaClass.name.startsWith(
                "android.webkit."
            )
        ) {
            val scrcoords = IntArray(2)
            view!!.getLocationOnScreen(scrcoords)
            // Converts the raw screen point into the coordinates of the view's parent. Example:
            // rawX 300, view at screen x 100 with left 20 gives x = 220; with right 420 the touch
            // is inside and the keyboard stays up.
            val x = ev.rawX + view!!.getLeft() - scrcoords[0]
            val y = ev.rawY + view!!.getTop() - scrcoords[1]
            // Any point outside the view's left, top, right and bottom bounds hides the keyboard;
            // the event is still dispatched normally below.
            if (x < view!!.getLeft() || x > view!!.getRight() || y < view!!.getTop() || y > view!!.getBottom())
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    this.window.decorView.applicationWindowToken, 0
                )
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun showOldData() {
        // The "group" extra must be a GroupDetailsResponse.Results; a missing extra leaves
        // groupData null and the id check below throws.
        groupData =
                intent?.extras?.get("group") as GroupDetailsResponse.Results?
        justOpened = true
        groupNameET.setText(groupData?.group?.name)
        groupDescriptionET.setText(groupData?.group?.about)
        // The comparison ignores case, and any type other than "private" falls back to public.
        if (groupData?.group?.type.equals("private", true)) {
            privacyType = "private"
            groupPrivacySpinner.setSelection(1)
        } else {
            privacyType = "public"
            groupPrivacySpinner.setSelection(0)
        }

        // A membership that is neither "user" nor "admin" keeps the default "admin" and leaves the
        // spinner where it is.
        if (groupData?.group?.membership.equals("user", true)) {
            membershipType = "user"
            memberShipSpinner.setSelection(1)
        } else if (groupData?.group?.membership.equals("admin", true)) {
            membershipType = "admin"
            memberShipSpinner.setSelection(0)
        }
        // The saved answer time is shown too; otherwise saving would reset it to the first choice.
        answerDurationSpinner.setSelection(maxOf(0, answerDurations.indexOf(groupData?.group?.times?.toIntOrNull() ?: 0)))

        val groupId = groupData?.group?.id!!

        val imgUrl: String = groupData?.group?.image.toString()
        // The image is loaded only when a URL exists, so a group without a picture keeps the
        // layout's default image.
        if (!groupData?.group?.image.isNullOrEmpty())

            Glide.with(this).load(imgUrl).into(this.img)

    }

    override fun initializeUI() {
        groupPrivacySpinner.setAdapter(GroupPrivacySpinnerAdapter(this, R.layout.group_privacy_selected_item))
        // Only in create mode is the creator placed first in the member list; in edit mode members
        // come from showMembersList and events.
        if (operationType == "create") {
            SharedPreferenceHelper.getUserData(this)
            // Stored user data must exist here or the !! throws.
            var client = SharedPreferenceHelper.getUserData(this)!!
            membersList.add(0,client)
            updateMembersList()

        }
    }

    private fun updateMembersList(){
        // The layout manager and adapter are rebuilt around the same membersList on every call, so
        // the adapter always shows the current list contents.
        orderRecycleView.layoutManager = LinearLayoutManager(this)
        membersAdapter = MembersOrderAdapter(this, membersList, operationType)
        orderRecycleView.adapter = membersAdapter
    }

    override fun initializeToolBar(title: String) {
        titleTV.text = title
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun groupNameErrorMsg() {
        groupNameET.error = getResources().getString(R.string.empty_field)
    }

    override fun closeScreen(groupId: Long) {
        // On create, finish() does not stop this method, so the next screen is still started after
        // it.
        if (operationType == "edit") {
            finish()
        } else {
            finish()
            Log.e("membersList", membersList.toString())
            // At least three members, counting the creator, are needed before moving to questions.
            // Example: creator plus one added member is 2, so only the toast is shown.
            if (membersList.size >= 3) {
                var intent = Intent(this, AnswerQuestionActivity::class.java)
                intent.putExtra("group_id", groupId)
                startActivity(intent)
            } else {
                Toast.makeText(
                    this,
                    resources.getText(R.string.group_members_less),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }


    /**
     * Delivered on the main thread, so the adapter can be rebuilt directly from the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun MembersListUpdated(obj: MembersListEventBus) {
        Log.e("EventBus_CreateGroup",obj.client.toString())
        membersList.add(obj.client)
        updateMembersList()
        // In edit mode the new member is also tracked separately so only additions are sent on
        // save.
        if (operationType == "edit"){
            newMembersList.add(obj.client)
        }
    }

    override fun requestRequiredPermissions(
        listPermissionsNeeded: ArrayList<String>,
        type: Int
    ) {
        // The type value comes back as the request code in the permission result.
        ActivityCompat.requestPermissions(
            this, listPermissionsNeeded.toTypedArray(),
            type
        )
    }

    override fun capturePhotoFromGallery() {
        var intent = Intent()
        intent.setType("image/*")
        intent.setAction(Intent.ACTION_GET_CONTENT)
        // The request codes tell the gallery result from the camera result in onActivityResult.
        startActivityForResult(
            Intent.createChooser(intent, resources.getString(R.string.select_photo)),
            Constants.GALLERY_CODE
        )
    }

    override fun capturePhotoFromCamera() {
        // No output URI is given here, which is why onActivityResult reads the bitmap from the
        // "data" extra.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(cameraIntent, Constants.CAMERA_CODE)
    }

    private var imageBitmap: Bitmap? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Constants.CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in the "data"
            // extra. It is written out through Util.getImageUri so imagePath holds a path the
            // presenter can receive. A result without that bitmap changes nothing.
            imageBitmap = data?.extras?.get("data") as? Bitmap ?: return
            val tempUri = Util.getImageUri(context, imageBitmap!!)
            imagePath = Util.getImagePath(tempUri, this)
            // The foreground drawable, which may be a Glide-loaded image, is cleared so the new
            // bitmap set as background is what shows.
            img.setImageDrawable(null)
            img.background = BitmapDrawable(resources,imageBitmap)
            Log.e("imagePath:", imagePath.toString())
            Log.e("imagePath:", "${imageBitmap?.width} - ${imageBitmap?.height}")
        }

        if (requestCode == Constants.GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            // Any failure, including a result with no URI, is caught and printed, leaving
            // imagePath and the shown image as they were.
            try {
                val imageUri = data?.data!!
                // The picked image is decoded in full, then written out and resolved to a path the
                // same way as a camera result.
                imageBitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                var tempUri = Util.getImageUri(this, imageBitmap!!)
                imagePath = Util.getImagePath(tempUri, this)
                img.background = BitmapDrawable(resources,imageBitmap)
                img.setImageDrawable(null)
                Log.e("imagePath:", imagePath.toString())
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

    }

    override fun showMembersList(response: List<User>?) {
        Log.e("showMembersList",response.toString())
        // A null response raises NullPointerException; an empty list leaves membersList and the
        // adapter untouched.
        if (response == null)
            throw NullPointerException()
        else if (!response.isEmpty()) {
            // The response is appended after any members already present rather than replacing
            // them.
            membersList.addAll(response)
            updateMembersList()
        }

    }

}
