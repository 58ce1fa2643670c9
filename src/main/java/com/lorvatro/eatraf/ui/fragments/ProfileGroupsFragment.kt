/*
 * Shows a paged list of one member's groups, with the member id taken from the "member_id"
 * argument. Each resume while the fragment is visible calls fetchData, which restarts at page 1
 * and asks the presenter for it. The presenter answers through updateRecycleView, which appends
 * the page to dataList and builds or refreshes the adapter. After that, the scroll listener asks
 * for the following pages through loadMoreItems while pageNumber is below lastPage.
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
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.adapters.ProfileGroupsAdapter
import com.lorvatro.eatraf.view.GroupsView

import kotlinx.android.synthetic.main.fragment_my_groups.*

class ProfileGroupsFragment : BaseFragment<GroupsPresenter>(), GroupsView {
    private var adapter: ProfileGroupsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var pageNumber = 1
    private var lastPage = 1
    // The adapter is given this same list object, so pages appended here reach it through
    // notifyDataSetChanged without copying.
    private var dataList: MutableList<GroupsResponse.Results.Group.Data> = ArrayList()
    // True from a request until its page is handled, so scroll events in between request nothing.
    var isLoading = true
    var firstTime = true

    override fun instantiatePresenter(): GroupsPresenter {
        return GroupsPresenter(this)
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
        return inflater.inflate(R.layout.fragment_my_groups, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.setOnScrollListener(recyclerViewOnScrollListener)

    }

    // Resuming alone skips loading while the fragment is hidden, so becoming visible while already
    // resumed reruns onResume to load.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed)
            onResume()
    }


    override fun onResume() {

        addGroupBtn.visibility = View.GONE
        super.onResume()
        if (!userVisibleHint) {
            return
        }
        fetchData()
    }

    fun fetchData() {
        // All paging state is reset so that the new page 1 starts a fresh list and adapter rather
        // than being appended to the old rows.
        pageNumber = 1
        dataList = ArrayList()
        adapter = null
        isLoading = true
        val user_id = arguments?.getLong("member_id")!!
        presenter.profileGroupsService(user_id, pageNumber)
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun updateRecycleView(response: FavoriteGroupsResponse.Results.Groups) {
    }

    override fun updateRecycleView(response: GroupsResponse.Results.Group) {
        recyclerView.visibility = View.VISIBLE
        noGroupsLayout.visibility = View.GONE
        // The last page number bounds how far loadMoreItems will go.
        lastPage = response.last_page!!
        Log.e("my groups", "updateRecycleView")

        val group_data = response.data!!
        if (group_data.isNotEmpty()) {
            Log.e("list size1", dataList.size.toString())
            dataList.addAll(group_data)
            Log.e("list size2", dataList.size.toString())
            // The adapter is null after fetchData, so it is built from the first non-empty page
            // and refreshed for each later one.
            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                recyclerView.layoutManager = layoutManager
                adapter =
                    ProfileGroupsAdapter(context, presenter, dataList)
                recyclerView.adapter = adapter
                Log.e("adapter", "new")
            } else {
                Log.e("adapter", "refresh")
                adapter!!.notifyDataSetChanged()
            }
            Log.e("data", " not empty")

        }

        // The empty layout shows only when no page so far has brought rows; an empty later page
        // leaves the list in place.
        if (dataList.isEmpty())
            showEmptyData()

        // Cleared even after an empty page, so the scroll listener may request again.
        isLoading = false

    }


    fun showEmptyData() {
        recyclerView.visibility = View.GONE
        noGroupsLayout.visibility = View.VISIBLE
    }

    // Requests the next page once the end of the list is reached
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (isLoading)
                return


            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()

            // For example, first visible row 15 plus 5 visible rows reaches a total of 20, so the
            // end of the list counts as reached.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {

                Log.e("Scroll", "End of list")
                loadMoreItems()

            }
        }
    }

    private fun loadMoreItems() {

        Log.e("pages", "$pageNumber - $lastPage")
        // For example, with page 2 of 3 loaded, page 3 is requested; once pageNumber equals
        // lastPage, nothing more is requested.
        if (lastPage > pageNumber) {
            pageNumber++
            isLoading = true
            val user_id = arguments?.getLong("member_id")!!
            presenter.profileGroupsService(user_id, pageNumber)
        }


    }
}
