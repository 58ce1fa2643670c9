/*
 * Shows a paged list of public groups in a RecyclerView. Pages are fetched through GroupsPresenter
 * and come back through the GroupsView callbacks. Each time the fragment is both resumed and
 * visible, fetchData resets paging to page 1 and requests it. updateRecycleView then appends each
 * returned page to dataList, creating the adapter on the first filled page and notifying it
 * afterwards. A scroll listener asks for the next page once the list end is in view, and isLoading
 * keeps this to one request at a time: it is set before each request and cleared when a page
 * arrives.
 */
package com.lorvatro.eatraf.ui.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseFragment
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.adapters.PublicGroupsAdapter
import com.lorvatro.eatraf.view.GroupsView

/**
 * Implements GroupsView so the presenter can hand pages and progress changes back to this
 * fragment.
 */
class PublicGroupsFragment : BaseFragment<GroupsPresenter>(), GroupsView {

    private var adapter: PublicGroupsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Last page number requested; loadMoreItems compares it with lastPage, which holds the
     * last_page value of the latest response.
     */
    private var pageNumber = 1
    private var lastPage = 1

    private var dataList = mutableListOf<GroupsResponse.Results.Group.Data>()

    /**
     * Starts true so that scroll events before the first page arrives request nothing;
     * updateRecycleView clears it.
     */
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
        return inflater.inflate(R.layout.fragment_public_groups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val noResultLayout = requireView().findViewById<LinearLayout>(R.id.noResultLayout)
        // Kept hidden until a response leaves the collected list empty.
        noResultLayout.visibility = View.GONE
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the fragment is already resumed and the visibility hint changes to true, calling
        // onResume here runs the fetch that onResume skipped while the fragment was hidden.
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // A resumed but invisible fragment fetches nothing until setUserVisibleHint reports it
        // visible.
        if (!userVisibleHint) {
            return
        }
        fetchData()
    }
    fun fetchData(){
        pageNumber = 1
        // A new list and a null adapter make the next response build a fresh adapter instead of
        // appending to rows from before.
        dataList =  mutableListOf<GroupsResponse.Results.Group.Data>()
        adapter =  null
        isLoading = true
        presenter.handlePublicGroupsService(pageNumber)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading)
                return

            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()


            // Example: first visible position 15, 5 rows on screen and 20 items in total gives 20
            // >= 20, so loadMoreItems runs.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                Log.e("Scroll", "End of list")
                loadMoreItems()
            }
        }
    }

    override fun updateRecycleView(response: GroupsResponse.Results.Group) {
        Log.e("public groups:",response.toString() )
        // Stored even when the page is empty, so loadMoreItems always compares against the latest
        // response.
        lastPage = response.last_page!!
        if (response.data!!.isNotEmpty()) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            val noResultLayout = requireView().findViewById<LinearLayout>(R.id.noResultLayout)
            noResultLayout.visibility = View.GONE

            lastPage = response.last_page!!
            dataList.addAll(response.data!!)
            // The adapter keeps a reference to dataList, so later addAll calls followed by
            // notifyDataSetChanged show the new rows.
            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    layoutManager
                adapter = PublicGroupsAdapter(context, "public_groups", presenter, dataList!!)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }else
                adapter!!.notifyDataSetChanged()
        }
        // Tested on the collected list, so an empty later page leaves earlier rows on screen.
        if ( dataList.isEmpty()) {
            showEmptyData()
        }
        // Cleared for empty pages too, so further scrolling can still ask for the next page.
        isLoading =false
    }


    fun showEmptyData() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.visibility = View.GONE
        val noResultLayout = requireView().findViewById<LinearLayout>(R.id.noResultLayout)
        noResultLayout.visibility = View.VISIBLE
    }

    override fun showProgressbar() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    override fun updateRecycleView(response: FavoriteGroupsResponse.Results.Groups) {
        TODO("not implemented")
    }

    private fun loadMoreItems() {
        // Example: with lastPage 3 and pageNumber 3 nothing is requested; with pageNumber 2, page
        // 3 is requested.
        if (lastPage > pageNumber) {
            isLoading = true
            pageNumber += 1
            presenter.handlePublicGroupsService(pageNumber)
        }
    }
}
