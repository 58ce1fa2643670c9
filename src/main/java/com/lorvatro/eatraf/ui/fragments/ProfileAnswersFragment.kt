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
import com.lorvatro.eatraf.ui.adapters.ProfileAnswersAdapter
import com.lorvatro.eatraf.utils.TabsEventBus
import com.lorvatro.eatraf.view.ProfileView

import kotlinx.android.synthetic.main.fragment_profile_questions.*
import org.greenrobot.eventbus.EventBus

class ProfileAnswersFragment : BaseFragment<ProfilePresenter>(), ProfileView {

    private var adapter: ProfileAnswersAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var pageNumber = 1
    // set while a page request is on its way, so that more scroll events ask for no other page
    private var isLoading = false
    private var lastPage = 1
    var operationType: String? = null
    var groupId: Long? = null

    override fun instantiatePresenter(): ProfilePresenter = ProfilePresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun showEmptyQuestions() {
        noResultLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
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

        // Read on every resume; it decides which tab count updateAnswersList posts.
        operationType = arguments?.getString("operation_type")
        // Each resume restarts at page 1 with a new adapter, so rows already shown are not added
        // twice.
        pageNumber = 1
        adapter = null
        presenter.getMyAnswers(pageNumber)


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

    override fun updateQuestionsList(response: ProfileQuestionsResponse.Results.GroupQuestion) {

    }

    override fun updateAnswersList(response: ProfileAnswersResponse.Results.GroupQuestion) {
        noResultLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        // Caps scroll paging; it is set even when this page is empty.
        lastPage = response.last_page!!
        if (response.data!!.isNotEmpty()) {
            noResultLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                recyclerView.layoutManager = layoutManager
                adapter = ProfileAnswersAdapter(
                    context,
                    response.data!! as MutableList<ProfileAnswersResponse.Results.GroupQuestion.Data>
                )
                recyclerView.adapter = adapter
            } else {
                // Later pages are added to the adapter's list.
                adapter!!.dataList.addAll(response.data!!)
                adapter!!.notifyDataSetChanged()
            }
        } else if (adapter == null) {
            // An empty first page hides the list; an empty later page leaves the rows shown.
            showEmptyQuestions()
        }

        // The first TabsEventBus argument carries the questions count and the second the answers
        // count. The value is the number of rows loaded so far, so 10 rows posts "10". A null or
        // any other operationType posts nothing.
        if (operationType.equals("questions")) {
            EventBus.getDefault()
                .post(TabsEventBus((adapter?.itemCount ?: 0).toString(), null))
        } else if (operationType.equals("answers")) {
            EventBus.getDefault()
                .post(TabsEventBus(null, (adapter?.itemCount ?: 0).toString()))
        }
    }

    override fun showEmptyAnswers() {
        TODO("not implemented")
    }

    override fun deleteMyAccountSuccess() {
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Example: first visible position 8 plus 4 visible children reaches 12 items, so the
            // list end is on screen.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                //End of the items
                Log.e("Scroll", "End of list")

                // Stops at last_page from the latest response, and while a page is loading;
                // pageNumber advances as soon as the request is sent.
                if (lastPage > pageNumber && !isLoading) {
                    isLoading = true
                    pageNumber += 1
                    presenter.getMyAnswers(pageNumber)
                }
            }
        }
    }

}
