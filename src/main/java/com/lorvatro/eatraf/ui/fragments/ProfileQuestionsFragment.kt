package com.lorvatro.eatraf.ui.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseFragment
import com.lorvatro.eatraf.model.ProfileAnswersResponse
import com.lorvatro.eatraf.model.ProfileQuestionsResponse
import com.lorvatro.eatraf.presenter.ProfilePresenter
import com.lorvatro.eatraf.ui.adapters.ProfileQuestionsAdapter
import com.lorvatro.eatraf.utils.TabsEventBus
import com.lorvatro.eatraf.view.ProfileView

import kotlinx.android.synthetic.main.fragment_profile_questions.*

import org.greenrobot.eventbus.EventBus

class ProfileQuestionsFragment : BaseFragment<ProfilePresenter>(), ProfileView {
    private var adapter: ProfileQuestionsAdapter? = null
    var operationType: String? = null
    var groupId: Long? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var pageNumber = 1
    // set while a page request is on its way, so that more scroll events ask for no other page
    private var isLoading = false
    private var lastPage = 1

    override fun instantiatePresenter(): ProfilePresenter {
        return ProfilePresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_questions, container, false)
    }


    override fun onResume() {
        super.onResume()
        noResultLayout.visibility = View.GONE
        // Re-read on every resume; it decides which tab count updateQuestionsList posts.
        operationType = arguments?.getString("operation_type")
        // Each resume restarts at page 1 with a new adapter, so rows already shown are not added
        // twice.
        pageNumber = 1
        adapter = null
        presenter.getMyQuestions(pageNumber)
        // added once, however often the fragment resumes
        recyclerView.removeOnScrollListener(recyclerViewOnScrollListener)
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }


    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
        isLoading = false
    }


    override fun showEmptyQuestions() {
        noResultLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

    }

    override fun showEmptyAnswers() {
        TODO("not implemented")
    }

    override fun updateQuestionsList(response: ProfileQuestionsResponse.Results.GroupQuestion) {
        // Upper bound for the page requests made from the scroll listener.
        lastPage = response.last_page!!
        noResultLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        if (response.data!!.isNotEmpty()) {
            noResultLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                recyclerView.layoutManager = layoutManager
                // The adapter is built once, from the first non-empty page's data; later pages are
                // added to its list.
                adapter = ProfileQuestionsAdapter(
                    context,
                    response.data!! as MutableList<ProfileQuestionsResponse.Results.GroupQuestion.Data>
                )
                recyclerView.adapter = adapter

            } else {
                adapter!!.dataList.addAll(response.data!!)
                adapter!!.notifyDataSetChanged()
            }

        } else {
            showEmptyQuestions()
        }
        // Kotlin's nullable equals gives false for a null operationType, so without the argument
        // no count is posted. The count is of the rows loaded so far: "questions" fills the first
        // slot of TabsEventBus, "answers" the second.
        if (operationType.equals("questions")) {
            EventBus.getDefault().post(TabsEventBus((adapter?.itemCount ?: 0).toString(), null))
        } else if (operationType.equals("answers")) {
            EventBus.getDefault().post(TabsEventBus(null, (adapter?.itemCount ?: 0).toString()))
        }
    }

    // Requests the next page once the end of the list is reached
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()

            // Same end-of-list test as the groups list. For example, 10 + 5 >= 15.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {

                Log.e("Scroll", "End of list")
                // A scroll event at the list end, while pages remain and none is loading,
                // advances pageNumber by one and requests that page.
                if (lastPage > pageNumber && !isLoading) {
                    isLoading = true
                    pageNumber++
                    presenter.getMyQuestions(pageNumber)
                }
            }
        }
    }

    override fun updateAnswersList(response: ProfileAnswersResponse.Results.GroupQuestion) {
        TODO("not implemented")
    }

    override fun deleteMyAccountSuccess() {

    }
}
