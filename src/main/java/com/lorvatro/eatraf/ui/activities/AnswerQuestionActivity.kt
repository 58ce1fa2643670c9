/*
 * Screen for asking a question in a group, or for answering one when started with a "question"
 * extra. onCreate reads the group id and question details from the intent extras, asks the
 * presenter for the first page of group members, and wires the buttons, radio group and member
 * list. Member pages come back through showMembersList, and the scroll listener asks loadMoreItems
 * for the next page using the shared pageNumber, lastPage and isLoading fields. A member chosen in
 * the list arrives as an EventBus event and is stored in touser. The done button reads touser when
 * it sends. EventBus registration in onCreate must be matched by the unregister in onDestroy.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.QuestionPresenter
import com.lorvatro.eatraf.ui.adapters.QuestionMembersAdapter
import com.lorvatro.eatraf.utils.QuestionMemebrsEventBus
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.QuestionView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AnswerQuestionActivity: BaseActivity<QuestionPresenter>() , QuestionView {

    override fun instantiatePresenter(): QuestionPresenter {
        return QuestionPresenter(this)
    }
    /**
     * Set from the "group_id" extra and force-unwrapped at every use, so the screen cannot run
     * without intent extras.
     */
    private var groupId: Long? = null
    private var questionId: Long? = null
    private var question: String? = null
    private var questionUserImage: String? = null
    private var questionUserName: String? = null
    private var questionDate: String? = null
    /**
     * Target user id for the question: 0 means a general question to the group, and userSelected
     * replaces it with the picked member's id.
     */
    private var touser: Long = 0

    private var adapter: QuestionMembersAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null


    /**
     * Paging state: pageNumber is the last page requested, lastPage comes from each response, and
     * isLoading starts true so scrolling cannot request more before the first page arrives.
     */
    private var pageNumber: Int = 1
    private var dataList: MutableList<User> = mutableListOf()
    private var lastPage: Int = 1
    var isLoading = true

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this);

        Util.changeLang(this)
        setContentView(R.layout.activity_answer_question)
        presenter.onViewCreated()

        groupId = intent?.extras?.getLong("group_id")
        // The first page is requested at once; its result is delivered to showMembersList.
        presenter.getGroupMembers(groupId!!,pageNumber)

        // Answer mode depends only on whether the "question" key exists; if the intent has no
        // extras the !! throws here.
        val hasQuestion: Boolean = intent?.extras?.containsKey("question")!!
        if (hasQuestion) {
            Log.e("QUESTION_ID", "QUESTION_ID) != null")
            // Only read in answer mode; in ask mode questionId stays null and is sent to the
            // presenter as null.
            questionId = intent?.extras?.getLong("question_id")
            question = intent?.extras?.getString("question")
            questionUserImage = intent?.extras?.getString("question_user_image")
            questionUserName = intent?.extras?.getString("question_user_name")
            questionDate = intent?.extras?.getString("question_date")
            Log.e("question: ",question.toString())
            val questionTV: TextView = findViewById(R.id.questionTV)
            questionTV.text = question
            val questionOwnerNameTV: TextView = findViewById(R.id.questionOwnerNameTV)
            questionOwnerNameTV.text = questionUserName
            val durationTV: TextView = findViewById(R.id.durationTV)
            durationTV.text = questionDate
            // The owner image is loaded and circle-cropped only when a URL was given; otherwise
            // the layout's own image is kept.
            if (!questionUserImage.isNullOrEmpty()) {
                val imgURL = questionUserImage.toString()
                Glide.with(this)
                    .load(imgURL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(findViewById<ImageView>(R.id.questionOwnerImg))
            }
        } else {
            // Ask mode hides the question text, the answer field and the owner block, leaving only
            // the question input.
            Log.e("QUESTION_ID", "QUESTION_ID) == null")
            findViewById<TextView>(R.id.questionTV).visibility =
                    View.GONE
            findViewById<EditText>(R.id.answerET).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.userDataLayout).visibility =
                    View.GONE
            findViewById<TextView>(R.id.titleTV).text = "إضافة سؤال"
        }

        findViewById<ImageButton>(R.id.doneBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                if (checkValidation())
                    // In ask mode the hidden answer field is still read, so its text is sent as
                    // whatever the field holds.
                    presenter.handleAskQuestionService(groupId!!,touser,findViewById<EditText>(R.id.questionET).text.toString(),questionId,findViewById<EditText>(R.id.answerET).text.toString())

            }
        })
        findViewById<ImageButton>(R.id.cancelBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                finish()
            }
        })
        // Starts in general mode with the member picker hidden, which matches touser's initial 0.
        findViewById<RadioButton>(R.id.generalQuestionBtn).isChecked = true
        findViewById<Button>(R.id.membersSpinner).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any button other than general shows the picker but leaves touser unchanged until
                // a member is picked. For example, after picking member 42, choosing general
                // resets touser to 0, and choosing the other option again keeps 0 until a new
                // pick.
                if (checkedId == findViewById<RadioButton>(R.id.generalQuestionBtn).id) {
                    Log.e("checkedId", "generalQuestionBtn")
                    findViewById<Button>(R.id.membersSpinner).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    touser = 0
                }
                else {
                    Log.e("checkedId", "else")
                    findViewById<Button>(R.id.membersSpinner).visibility = View.VISIBLE
                }
            }
        })

        findViewById<Button>(R.id.membersSpinner).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                // The picker button only reveals the list; the selection itself arrives through
                // QuestionMemberSelected.
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        });
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(recyclerViewOnScrollListener);
    }

    /**
     *  Listener for finding the last Item of RecyclerView
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        // Infinite scroll: while a page is loading nothing happens. Once canScrollVertically(1) is
        // false the list is at its bottom, and the next page is requested.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) {

            } else if (!recyclerView.canScrollVertically(1)) {
                Log.e("Scroll", "Last")
                loadMoreItems()
            }
        }
    }

    /**
     * In answer mode the answer is checked first, so an empty answer is reported before an empty
     * question. Both modes need a non-empty questionET.
     */
    fun checkValidation() : Boolean{
        val hasQuestion: Boolean = intent?.extras?.containsKey("question")!!
        if (hasQuestion) {
            if (findViewById<EditText>(R.id.answerET).text.isNullOrEmpty()) {
                Toast.makeText(this,"اكتب إجابة السؤال اولا",Toast.LENGTH_LONG).show()
                return false
            }
        }

        if (findViewById<EditText>(R.id.questionET).text.isNullOrEmpty()) {
            Toast.makeText(this,"اكتب سؤالك اولا",Toast.LENGTH_LONG).show()
            return false
        }else {
            return true
        }
    }

    /*
    hide keyboard if needed
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus

        if (v != null &&
            (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) &&
            v is EditText) {

            // Focused views whose class is in android.webkit are skipped.
            val baseViewClass = v.javaClass.name
            if (!baseViewClass.startsWith("android.webkit.")) {
                val scrcoords = IntArray(2)
                v.getLocationOnScreen(scrcoords)
                // Converts the screen touch point to the view's parent coordinates. For example,
                // with left=20 and the view at screen x=120, a touch at rawX=110 gives x=10. That
                // is less than 20, so the touch is outside and the keyboard is hidden.
                val x = ev.rawX + v.left - scrcoords[0]
                val y = ev.rawY + v.top - scrcoords[1]
                if (x < v.left || x > v.right || y < v.top || y > v.bottom) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.applicationWindowToken,0)
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun initializeToolBar() {
        findViewById<TextView>(R.id.titleTV).text = getResources().getText(R.string.answer_question)
    }

    override fun showProgressbar() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }


    override fun showEmptyErrorMessage() {
        findViewById<EditText>(R.id.answerET).error = "${resources.getString(R.string.empty_field)}"

    }

    override fun closeScreen() {
        finish()
    }

    override fun showMembersList(response: SearchMembersResponse.Results.Users?) {
        Log.e("showMembersList",response.toString())
        // lastPage is taken before the emptiness check, so an empty page still updates it; a null
        // response throws at the !!.
        lastPage = response?.last_page!!

        // An empty page adds nothing and does not create the adapter.
        if (response?.data!!.isNotEmpty()){
            lastPage = response?.last_page!!
            dataList.addAll(response?.data!!)
            if (adapter == null){
                Log.e("adapter","null")
                layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
                // The adapter is built once with dataList. Later pages are added to dataList and
                // only notifyDataSetChanged is called.
                adapter = QuestionMembersAdapter(this, dataList)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }else{
                Log.e("adapter","null")
                adapter!!.notifyDataSetChanged()
            }
        }

        Log.e("AdapterSize:",adapter?.dataList?.size.toString())
        // Cleared even for an empty page, so the scroll listener can request again.
        isLoading = false
    }

    /**
     * With pageNumber 2 and lastPage 3, page 3 is requested and isLoading blocks further requests
     * until it arrives. At 3 of 3 nothing happens.
     */
    private fun loadMoreItems() {
        Log.e("page","$pageNumber - $lastPage")
        if (pageNumber < lastPage) {
            pageNumber += 1
            isLoading = true
        presenter.getGroupMembers(groupId!!,pageNumber)
        }
    }

    /**
     * Delivered on the main thread because userSelected changes views; userId is force-unwrapped,
     * so an event without it throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun QuestionMemberSelected(obj: QuestionMemebrsEventBus) {
        userSelected(obj.userId!!,obj.userName)

    }

    /**
     * Stores the target id, shows the chosen name on the picker button, and hides the list again.
     */
    fun userSelected(userId:Long,userName:String){
        touser = userId
        Log.e("touser: ",touser.toString())
        findViewById<Button>(R.id.membersSpinner).text = userName
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
    }

}
