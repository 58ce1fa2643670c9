/*
 * Shows a paged list of users found by a member search, with the query read from the fragment
 * arguments under SEARCH_VALUE. Each onResume clears the list and asks the presenter for page 1,
 * and results come back through showMembersList. The first non-empty page builds the layout
 * manager and the adapter over the shared dataList, and later pages are appended to that list.
 * Near the bottom of the list, the scroll listener asks for the next page, and isLoading, cleared
 * in hideProgressbar, keeps to one request at a time.
 */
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
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.SearchPresenter
import com.lorvatro.eatraf.ui.adapters.SearchMembersAdapter
import com.lorvatro.eatraf.utils.Constants.Companion.SEARCH_VALUE
import com.lorvatro.eatraf.view.SearchMembersView
import kotlinx.android.synthetic.main.fragment_group_memebers.*

class SearchMemebersFragment : BaseFragment<SearchPresenter>(), SearchMembersView {

    // Hands this fragment to the presenter as its SearchMembersView, so results and progress
    // changes come back through the overridden view methods below.
    override fun instantiatePresenter(): SearchPresenter {
        return SearchPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the view is gone, after the base class has run its own teardown.
        presenter.onViewDestroyed()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_memebers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is attached here because recyclerView can only be reached once the inflated
        // view exists.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    private var adapter: SearchMembersAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var searchValue: String? = null
    // Number of the page most recently requested, starting at 1.
    private var pageNumber = 1
    // set while a page request is on its way, so that more scroll events ask for no other page
    private var isLoading = false
    // Set from last_page of each response, so it starts at 1 and no further page is fetched until
    // the first response arrives.
    private var lastPage = 1

    // The adapter holds this same list, so appending to it and calling notifyDataSetChanged is
    // enough to show a new page.
    private var dataList = mutableListOf<User>()

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Example: 10 rows on screen, first visible position 40 and 50 items in all give 40 +
            // 10 >= 50, so the end counts as reached.
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                //End of the items
                Log.e("Scroll", "End of list")
                // Fetch more only while pages remain. With lastPage 3 the requests stop once page
                // 3 is loaded, even if scrolling keeps hitting the end, and not while a page loads.
                if (lastPage > pageNumber && !isLoading) {
                    isLoading = true
                    // The number is raised before the request, so with page 1 loaded and lastPage
                    // 3 the call asks for page 2.
                    pageNumber++
                    presenter.searchMembers(searchValue!!, pageNumber)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // reset to default
        pageNumber = 1
        // A fresh list and a null adapter make the next non-empty response build a new adapter
        // instead of appending to old results.
        dataList = mutableListOf<User>()
        adapter = null
        addMemberLayout.visibility = View.GONE
        membersTV.visibility = View.GONE
        noResultLayout.visibility = View.GONE
        recyclerView.setPadding(0, 20, 0, 0)
        searchValue = arguments?.getString(SEARCH_VALUE)
        Log.e("searchValue:M  ", searchValue)
        // A value must be stored under SEARCH_VALUE in the arguments, or the non-null assertion
        // throws.
        presenter.searchMembers(searchValue!!, pageNumber)
    }

    private fun updateRecyclerView(response: SearchMembersResponse) {

        lastPage = response.result.users?.last_page!!

        // Any response with empty data hides the list and shows the no-result layout.
        if (response.result.users.data!!.isNotEmpty()) {
            Log.e("members", "not empty")

            // hide no result
            recyclerView.visibility = View.VISIBLE
            noResultLayout.visibility = View.GONE

            // update recycler view
            dataList.addAll(response.result.users?.data!!)

            // Only the first non-empty response after a reset creates the layout manager and the
            // adapter, and later ones only notify.
            if (adapter == null) {
                Log.e("Search M: ","adapter == null")
                layoutManager = LinearLayoutManager(context)
                recyclerView.layoutManager = layoutManager
                adapter = SearchMembersAdapter(context, dataList)
                recyclerView.adapter = adapter
            } else {
                Log.e("Search M: ", "adapter != null")
                adapter!!.notifyDataSetChanged()
            }

        } else {
            Log.e("members", "empty")
            // hide recycler view
            recyclerView.visibility = View.GONE
            noResultLayout.visibility = View.VISIBLE
        }
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
        // Clearing the flag here is what lets the scroll listener ask for the next page.
        isLoading = false
    }


    override fun showMembersList(response: SearchMembersResponse) {
        updateRecyclerView(response)
    }
}
