/*
 * Runs the screen for creating a new user profile or editing the stored one; the "operation_type"
 * intent extra picks the mode, and "edit" prefills the fields from SharedPreferenceHelper. The
 * sign-up button reads the field texts, the gender code and the picked photo's path, and passes
 * them to the presenter's validation method for that mode. The presenter receives this activity as
 * its view, and the SignUpView overrides only set field errors, toggle the progress bar, fill the
 * birth date, set the title, request permissions, open the camera or gallery, or go home. Camera
 * and gallery results arrive in onActivityResult, which updates imagePath for the next validation
 * call.
 */
package com.lorvatro.eatraf.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.text.InputType
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.SignUpPresenter
import com.lorvatro.eatraf.utils.Constants
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.SignUpView

import kotlinx.android.synthetic.main.activity_sign_up.*

import java.io.IOException

class SignUpActivity : BaseActivity<SignUpPresenter>(), SignUpView {

    /**
     * The last photo picked from the camera or gallery; imagePath is derived from it, and only
     * imagePath is sent to the presenter, staying null until a photo result succeeds.
     */
    private var imageBitmap: Bitmap? = null
    private var imagePath: String? = null
    private var userData: User? = null
    /**
     * Gender code sent to validation, "0" for the male radio button and "1" otherwise; it starts
     * at "0" and is rewritten by the radio listener and by showOldData.
     */
    private var gender = "0"
    /**
     * Only the exact value "edit" selects the edit path; any other value takes the create path.
     */
    private var operationType = "create"

    override fun instantiatePresenter(): SignUpPresenter {
        return SignUpPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Util.changeLang(this)
        setContentView(R.layout.activity_sign_up)

        userNameET.requestFocus()
        presenter.onViewCreated()

        // The !! throws NullPointerException when the extra is absent, so every caller must put
        // "operation_type" in the intent.
        operationType = intent?.extras?.getString("operation_type")!!

        // Both branches make moreDataLayout visible, so the only difference here is that edit mode
        // prefills the old data.
        if (operationType == "edit") {
            moreDataLayout.visibility = View.VISIBLE
            showOldData()
        }
        else {
            moreDataLayout.visibility = View.VISIBLE
        }

        presenter.initializeToolBarHeader(operationType)


        //on clicking signUp Button
        signUpBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The edit call also sends job and about, which the create call leaves out; both
                // take gender and imagePath from the fields above.
                if (operationType == "edit"){
                    val date = birthDateET.text.toString()
                    Log.e("Birth: ", date.toString())

                    presenter.checkEditUserDataValidation(
                        imagePath,
                        userNameET.text.toString(),
                        emailET.text.toString(),
                        passwordET.text.toString(),
                        date,
                        gender,
                        jobET.text.toString()
                        ,aboutET.text.toString()
                    )

                    Log.e("operationType::" , operationType)

                } else {

                    val date = birthDateET.text.toString()
                    Log.e("Birth: ", date.toString())

                    presenter.checkUserDataValidation(
                        imagePath,
                        userNameET.text.toString(),
                        emailET.text.toString(),
                        passwordET.text.toString(),
                        date,
                        gender
                    )
                    Log.e("operationType::" , operationType)
                }

            }
        })


        eyeBtn.setOnTouchListener(object : View.OnTouchListener {
            override  fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    // The password is shown only while the eye is held down. Lifting the finger,
                    // or a cancelled touch, restores the masked input type.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        eyeBtn.setImageResource(R.drawable.ic_eye_hide)
                        passwordET.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                    MotionEvent.ACTION_DOWN -> {
                        eyeBtn.setImageResource(R.drawable.ic_eye_open)
                        passwordET.inputType = InputType.TYPE_CLASS_TEXT
                    }
                }
                // Passing the event on to the view keeps its normal touch handling; if the view is
                // null, the event is reported as consumed.
                return v?.onTouchEvent(event) ?: true
            }
        })

        /* This statement to get die selected Choice see which we Select*/
        radioGroup.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any checked id other than maleRadio, including another button, maps to "1".
                gender = if (checkedId == R.id.maleRadio) "0" else "1"
                Log.e("gender", gender)
            }

        })

        val birthDate = birthDateET
        if (birthDate.isInEditMode) {

        }
        //Show DatePiker
        birthDateET.setOnTouchListener(object : View.OnTouchListener {
            override  fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Only ACTION_DOWN opens the picker, so each press opens it once, even
                        // though the field also keeps its own touch handling.
                        presenter.showDatePiker()
                    }
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        //back button
        backBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }

        })

        //Image pick
        imgBtn.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action){
                    MotionEvent.ACTION_DOWN -> {
                        // The presenter decides what happens next, through
                        // requestRequiredPermissions, capturePhotoFromCamera or
                        // capturePhotoFromGallery.
                        presenter.handleProfilePhoto()
                    }
                }
                return v?.onTouchEvent(event)?: true
            }

        })
        termsPolicyBtn.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Every touch-down starts a new PrivacyPolicyActivity, so repeated presses
                    // stack copies.
                    startActivity(Intent(context, PrivacyPolicyActivity::class.java))
                }
            }
            v?.onTouchEvent(event) ?: true
        }
    }

    //Handel closing KeyBoard
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the keyboard when a finger lifts or moves outside the focused EditText. WebKit
        // views are skipped, and the event always continues to super.
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText && !view.javaClass.name.startsWith(
                "android.webkit."
            )
        ) {
            val scrcoords = IntArray(2)
            view.getLocationOnScreen(scrcoords)
            // Converts the raw screen point into the field's parent coordinates. Example: left=20
            // and on-screen x=50 give an offset of 30, so rawX=40 becomes x=10, which is below
            // left and counts as outside.
            val x = ev.rawX + view.left - scrcoords[0]
            val y = ev.rawY + view.top - scrcoords[1]
            if (x < view.left || x > view.right || y < view.top || y > view.bottom) (this.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager).hideSoftInputFromWindow(
                this.window.decorView.applicationWindowToken,
                0
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Edit-mode prefill. It hides the privacy section and relabels the button before loading the
     * saved user.
     */
    fun showOldData(){

        privacyLayout.visibility = View.GONE
        signUpBtn.setText(R.string.confirm)

        userData = SharedPreferenceHelper.getUserData(this)
        userNameET.setText(userData?.name)
        emailET.setText(userData?.email)
        // Unless the login type is "normal", removing the key listener makes the email read-only.
        if (SharedPreferenceHelper.getSavedValue(this, "register_login_type") != "normal"){
            emailET.setKeyListener(null)
        }
        birthDateET.setText(userData?.dob)
        if (!userData?.gender.isNullOrEmpty()){
            // "0" (case-insensitive) selects male. Any other value, or a null or empty gender,
            // selects female with code "1".
            if (userData?.gender.equals("0",true)){
                gender = "0"
                radioGroup.findViewById<RadioButton>(R.id.maleRadio).isChecked = true
            }else {
                gender = "1"
                radioGroup.findViewById<RadioButton>(R.id.femaleRadio).isChecked = true
            }
        }
        else{
            gender = "1"
            radioGroup.findViewById<RadioButton>(R.id.femaleRadio).isChecked = true
        }

        jobET.setText(userData?.job)
        aboutET.setText(userData?.about)

        // The saved image is shown circle-cropped, but imagePath stays null, so an edit without a
        // new photo sends a null path.
        Glide.with(this).load(userData?.image.toString()).apply(RequestOptions.circleCropTransform())
            .into(profileImg)
    }

    override fun initializeToolBar(title: String) {

        titleTV.text = title
    }

    /**
     * Each error method sets an error on a single field, using the message for the failed rule.
     */
    override fun nameErrorMessage() {

        userNameET.error = resources.getString(R.string.empty_field)
    }

    override fun emailEmptyErrorMessage() {

        emailET.error = resources.getString(R.string.empty_field)
    }

    override fun emailPatternErrorMessage() {

        emailET.error = resources.getString(R.string.wrong_email_format)
    }

    override fun passwordEmptyErrorMessage() {

        passwordET.error = resources.getString(R.string.empty_field)
    }

    override fun passwordShortLengthErrorMessage() {

        passwordET.error = resources.getString(R.string.short_password)
    }

    override fun birthDateErrorMessage() {

        birthDateET.error = resources.getString(R.string.empty_field)
    }

    override fun showProgressbar() {

        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {

        progressBar.visibility = View.GONE
    }

    override fun updateBirthDate(value: String) {

        birthDateET.setText(value)

    }

    override fun navigateToHome() {

        // finish() does not end this method, so HomeActivity is still started; the sign-up screen
        // is removed from the back stack.
        finish()
        context.startActivity(Intent(this, HomeActivity::class.java))
    }

    /**
     * The presenter's type becomes the request code, and the needed permissions are requested in
     * one system dialog.
     */
    override fun requestRequiredPermissions(listPermissionsNeeded: ArrayList<String>, type: Int) {
        ActivityCompat.requestPermissions(
            this,
            listPermissionsNeeded.toTypedArray(),
            type
        )
    }

    override fun capturePhotoFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The request code must match the gallery branch in onActivityResult.
        startActivityForResult(
            Intent.createChooser(intent, resources.getString(R.string.select_photo)),
            Constants.GALLERY_CODE
        )
    }

    override fun capturePhotoFromCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The request code must match the camera branch in onActivityResult.
        startActivityForResult(cameraIntent, Constants.CAMERA_CODE)
    }

    /**
     * The two branches are independent, and results with other request codes, or not RESULT_OK,
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Photo taken with the camera
        if (requestCode == Constants.CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            // A result without the "data" extra changes nothing. Without an output URI, the camera
            // returns only a small bitmap in that extra.
            imageBitmap = data?.extras?.get("data") as? Bitmap ?: return
            // The thumbnail is written out through Util.getImageUri, and that Uri is resolved to
            // the file path the presenter receives.
            val imageUri = Util.getImageUri(context, imageBitmap!!)
            imagePath = Util.getImagePath(imageUri, this)
            Glide.with(this).load(imageBitmap)
                .apply(RequestOptions.circleCropTransform()).into(profileImg)
            // Logs the path and the bitmap size for debugging only.
            Log.e("imagePath:", imagePath.toString())
            Log.e(
                "imagePath:",
                imageBitmap?.width.toString() + " - " + imageBitmap?.height.toString()
            )
        }

        // Photo chosen from the gallery
        if (requestCode == Constants.GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // A Uri is read only when the picker returned one.
                val filePath = data?.data!!
                // If getBitmap throws IOException, the assignment never happens, and the catch
                // keeps the earlier imageBitmap and imagePath.
                imageBitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                // A gallery photo is saved again through getImageUri rather than using the chosen
                // Uri's path, so both sources yield a path the same way.
                imagePath = Util.getImagePath(Util.getImageUri(this, imageBitmap!!), this)
                Glide.with(this).load(imageBitmap)
                    .apply(RequestOptions.circleCropTransform()).into(profileImg)
                Log.e("imagePath:", imagePath.toString())

            } catch (e: IOException) {
                // A failure is only printed; the screen keeps the previous photo, and the user can
                // pick again.
                e.printStackTrace()
            }

        }
    }
}
