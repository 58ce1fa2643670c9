/*
 * Shows a group's answered questions as a paged list, loads further pages as the user scrolls to
 * the end, and shows an add-question button when the response says it is the user's turn. When the
 * fragment resumes while visible, fetchData resets to page 1 and asks the presenter for that page.
 * The presenter answers through showProgressbar, hideProgressbar and updateQuestionsList.
 * updateQuestionsList builds the adapter from the first non-empty page and appends later pages,
 * while the scroll listener asks for the next page until lastPage. The fragment is on the default
 * EventBus only while its view exists, and shows a notice when the member count is below three.
 */
package com.lorvatro.eatraf.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseFragment
import com.lorvatro.eatraf.model.GroupQuestionsResponse
import com.lorvatro.eatraf.presenter.GroupQuestionsPresenter
import com.lorvatro.eatraf.ui.activities.AnswerQuestionActivity
import com.lorvatro.eatraf.ui.adapters.GroupQuestionsAdapter
import com.lorvatro.eatraf.utils.GroupMembersCountEventBus
import com.lorvatro.eatraf.view.GroupQuestionsView

import kotlinx.android.synthetic.main.fragment_group_questions.*
import kotlinx.android.synthetic.main.fragment_group_questions.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupQuestionsFragment : BaseFragment<GroupQuestionsPresenter>(), GroupQuestionsView {
    /**
     * Read from the "group_id" argument in fetchData and null until then; the later !! uses need
     * fetchData to have run with arguments present.
     */
    var groupId: Long? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var adapter: GroupQuestionsAdapter? = null
    /**
     * pageNumber is the last page asked for and lastPage comes from the latest response. With
     * lastPage 3, scrolling to the end asks for page 2, then page 3, and then asks for nothing
     * more.
     */
    private var pageNumber: Int = 1
    private var lastPage: Int = 1
    // set while a page request is on its way, so that more scroll events ask for no other page
    private var isLoading = false
    /**
     * Holds the latest response. The add-question click reads its unanswered question when the
     * button is tapped, not when the listener is set.
     */
    var questions: GroupQuestionsResponse? = null

    override fun instantiatePresenter(): GroupQuestionsPresenter = GroupQuestionsPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //unregister event bus, registered again with the next view
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_group_questions, container, false)

    /**
     * Covers a fragment that becomes visible after it has already resumed; one not yet resumed
     * fetches through its own onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            onResume();
        }
    }

    override fun onResume() {
        super.onResume()
        // A resumed but hidden fragment fetches nothing until its visibility hint turns true.
        if (!userVisibleHint)
            return
        fetchData()
    }

    fun fetchData() {
        super.onResume()
        groupId = arguments?.getLong("group_id")
        // Each fetch restarts at page 1 with a new adapter, so rows already shown are not added
        // twice.
        pageNumber = 1
        adapter = null
        // Stays hidden until a response's myturn decides.
        addQuestionBtn.visibility = View.GONE
        //fetch questions
        presenter.getGroupQuestions(groupId!!, pageNumber)
        // added once, however often the page is fetched
        recyclerView.removeOnScrollListener(recyclerViewOnScrollListener)
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
        // The group id is always passed; the question text, id, user, image and date are added
        // only when the latest response has an unanswered question.
        addQuestionBtn.setOnClickListener {
            val intent = Intent(context, AnswerQuestionActivity::class.java)
            intent.putExtra("group_id", groupId!!)
            if (questions?.result?.queswithoutanswer != null) {
                Log.e("ques frag", "queswithoutanswer != null")
                intent.putExtra("question", questions?.result?.queswithoutanswer!!.ques)
                intent.putExtra("question_id", questions?.result?.queswithoutanswer!!.id)
                intent.putExtra("question_user_name", questions?.result?.queswithoutanswer!!.user)
                intent.putExtra("question_user_image", questions?.result?.queswithoutanswer!!.image)
                intent.putExtra("question_date", questions?.result?.queswithoutanswer!!.from)
            }
            startActivity(intent)
        }
    }

    fun checkUserIsPlayer(): Boolean = false


    override fun showProgressbar() {
        requireView().progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        requireView().progressBar.visibility = View.GONE
        // Clearing the flag here means the next page can be asked for only after the presenter
        // ends the current request.
        isLoading = false
    }

    override fun updateQuestionsList(response: GroupQuestionsResponse?) {

        // Needs a non-null response that carries queswithanswer.last_page, since the !! throws
        // otherwise.
        lastPage = response?.result?.queswithanswer?.last_page!!

        questions = response

        Log.e("updateQuestionsList", questions.toString())

        if (!questions!!.result!!.queswithanswer!!.data!!.isNullOrEmpty()) {
            // An earlier empty response may have hidden the list
            requireView().noResultLayout.visibility = View.GONE
            requireView().recyclerView.visibility = View.VISIBLE
            // The adapter is built once, from the first non-empty response; later responses add
            // their rows to its list and notify it.
            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                requireView().recyclerView.layoutManager = layoutManager
                adapter = GroupQuestionsAdapter(context, groupId, presenter, questions!!.result!!.queswithanswer!!.data!! as MutableList<GroupQuestionsResponse.Results.GroupQuestion.Data>)
                requireView().recyclerView.adapter = adapter
            } else {
                (adapter!!.dataList as MutableList<GroupQuestionsResponse.Results.GroupQuestion.Data>).addAll(questions!!.result!!.queswithanswer!!.data!!)
                adapter!!.notifyDataSetChanged()
            }
            var recyclerViewState = requireView().recyclerView.layoutManager?.onSaveInstanceState() //to keep scroll position
            requireView().recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState!!)
        } else {
            //no results layout
            requireView().noResultLayout.visibility = View.VISIBLE
            requireView().recyclerView.visibility = View.GONE
        }

        val myTurn = response?.result?.myturn

        Log.e("myTurn", myTurn.toString())

        addQuestionBtn.visibility = View.VISIBLE

        // Only myturn equal to 1 shows the button; null or any other value hides it.
        if (myTurn == 1) {
            addQuestionBtn.visibility = View.VISIBLE
        } else {
            addQuestionBtn.visibility = View.GONE
        }
    }

    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Detects the end of the list. With 10 rows loaded, the first visible at position 6
            // and 4 rows on screen, 6 + 4 >= 10, so the next page is requested.
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                //End of list reached
                Log.e("Scroll", "End of list")
                // No request is made once pageNumber reaches lastPage, nor while a page is loading.
                if (lastPage > pageNumber && !isLoading) {
                    isLoading = true
                    pageNumber += 1
                    presenter.getGroupQuestions(groupId!!, pageNumber)
                }
            }
        }

    }

    override fun reactAdded() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //register event bus
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread. A count under 3 shows the notice with the group_members_less text,
     * and 3 or more hides the notice layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun GroupMembersCountUpdated(obj: GroupMembersCountEventBus) {
        Log.e("GroupMemberEventBus", obj.count.toString() + "!!")
        if (obj.count < 3) {
            requireView().noResultLayout.visibility = View.VISIBLE
            requireView().noResultTV.text = context.resources.getString(R.string.group_members_less)
        } else {
            requireView().noResultLayout.visibility = View.GONE
        }
    }
}
