/*
 * Lists groups that match a search value taken from the fragment's "search_value" argument,
 * fetching them page by page through GroupsPresenter. Every onResume resets paging to page 1,
 * drops the previous list and adapter, and requests the first page. updateRecycleView appends each
 * returned page to dataList and creates the adapter on the first filled page. The scroll listener
 * requests further pages up to lastPage and uses isLoading, which is cleared only in
 * hideProgressbar. The next page can therefore be requested only after hideProgressbar has been
 * called for the earlier request.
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

class SearchGroupsFragment : BaseFragment<GroupsPresenter>(), GroupsView {
    private var adapter: PublicGroupsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Read again from the arguments on every resume, and passed with a non-null assertion to each
     * search request.
     */
    var searchValue: String? = null
    private var pageNumber = 1
    // set while a page request is on its way, so that more scroll events ask for no other page
    private var isLoading = false
    /**
     * Set from last_page on every response; caps the page numbers the scroll listener will
     * request.
     */
    private var lastPage = 1


    private var dataList = mutableListOf<GroupsResponse.Results.Group.Data>()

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
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Added once per created view; it reads layoutManager, which stays null until the first
        // filled page builds it.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun onResume() {
        super.onResume()
        pageNumber = 1
        // A fresh list and a null adapter make the first response after resuming build a new
        // adapter, so results from an earlier search are not kept.
        dataList =  mutableListOf<GroupsResponse.Results.Group.Data>()
        adapter =  null
        val noResultLayout = requireView().findViewById<LinearLayout>(R.id.noResultLayout)
        noResultLayout.visibility = View.GONE
        searchValue =
            arguments?.getString("search_value")
        Log.e("searchValue:G  ", searchValue)
        // The "search_value" argument must be present; when it is null, this assertion throws
        // before any request is made.
        presenter.handleSearchGroupsService(searchValue!!,pageNumber)
    }
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // Near the end of the list, the next page is requested until lastPage is reached. For
            // example, with lastPage 2 and pageNumber 1, page 2 is requested once. No page is
            // requested while one is loading.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                Log.e("Scroll", "End of list")
                if (lastPage > pageNumber && !isLoading) {
                    isLoading = true
                    pageNumber += 1
                    presenter.handleSearchGroupsService(searchValue!!,pageNumber)
                }
            }
        }
    }

    override fun updateRecycleView(response: GroupsResponse.Results.Group) {
        // Stored before the data check, so an empty page still updates the page limit.
        lastPage = response.last_page!!
        if (response.data!!.isNotEmpty()) {
            Log.e("groups", "not empty")
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            val noResultLayout = requireView().findViewById<LinearLayout>(R.id.noResultLayout)
            noResultLayout.visibility = View.GONE
            dataList.addAll(response.data!!)
            // The adapter holds a reference to dataList, so for later pages the addAll above plus
            // notifyDataSetChanged is enough to show the new rows.
            if (adapter == null) {
                Log.e("Search G: ", "adapter == null")
                layoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    layoutManager
                adapter = PublicGroupsAdapter(context, "public_groups", presenter, dataList!!)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            else {
                Log.e("Search G: ", "adapter != null")
                adapter!!.notifyDataSetChanged()
            }
        } else {
            // Any empty page, including one after earlier filled pages, hides the list and shows
            // the no-result layout.
            Log.e("groups", "empty")
            showEmptyData()
        }
    }


    fun showEmptyData() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.visibility = View.GONE
        val noResultLayout = requireView().findViewById<LinearLayout>(R.id.noResultLayout)
        noResultLayout.visibility = View.VISIBLE
        Log.e("showEmptyData","called")
    }

    override fun showProgressbar() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
        // Clearing isLoading here is what lets the scroll listener request the next page.
        isLoading = false
    }

    override fun updateRecycleView(response: FavoriteGroupsResponse.Results.Groups) {
        TODO("not implemented")
    }
}
