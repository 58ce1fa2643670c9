/*
 * Shows the user's favorite groups in a paged RecyclerView, with GroupsPresenter fetching pages
 * and calling back through the GroupsView methods. Whenever the fragment is resumed while visible,
 * fetchData resets paging to page 1 and asks the presenter for it. The presenter answers through
 * updateRecycleView, which appends the page, builds the adapter on the first non-empty data and
 * shows the empty layout when nothing has loaded. The scroll listener asks for the next page once
 * the end of the list is on screen, and isLoading blocks it while a request is awaiting its
 * response.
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
import android.widget.TextView

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseFragment
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.adapters.FavoriteGroupsAdapter
import com.lorvatro.eatraf.view.GroupsView

class FavoriteGroupsFragment : BaseFragment<GroupsPresenter>(), GroupsView {

    private var adapter: FavoriteGroupsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * The most recently requested page, counted from 1.
     */
    private var pageNumber = 1
    /**
     * The last_page value from the latest response; loadMoreItems stops asking once pageNumber
     * reaches it.
     */
    private var lastPage = 1
    /**
     * Items from every page loaded since the last fetchData; the adapter is built over this same
     * list.
     */
    private var dataList = mutableListOf<FavoriteGroupsResponse.Results.Groups.Data>()


    override fun instantiatePresenter(): GroupsPresenter {
        return GroupsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_public_groups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is shared, so the no-result text is set here. The listener property is
        // initialized at construction, so it already exists when it is added here.
        requireView().findViewById<TextView>(R.id.noResultTV).text = context!!.resources.getString(R.string.no_favorite_found)
        requireView().findViewById<LinearLayout>(R.id.noResultLayout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(recyclerViewOnScrollListener)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // onResume skips fetching while the fragment is not visible, so it is run again here once
        // the fragment becomes visible after already being resumed.
        if (isVisibleToUser && this.isResumed) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!userVisibleHint) return
        fetchData()
    }

    fun fetchData() {
        pageNumber = 1
        // Replacing the list and dropping the adapter makes the next response build a fresh
        // adapter. For example, after pages 1 to 3 have loaded, a resume starts again with an
        // empty list and page 1.
        dataList = mutableListOf()
        adapter = null
        isLoading = true
        presenter.handleFavoriteGroupsService(pageNumber)
    }

    override fun updateRecycleView(response: GroupsResponse.Results.Group) {
        TODO("not implemented")
    }

    override fun updateRecycleView(response: FavoriteGroupsResponse.Results.Groups) {
        Log.e("public groups:", response.toString())
        // lastPage is set before the empty check, so an empty page still records it.
        lastPage = response!!.last_page!!


        if (response!!.data!!.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.noResultLayout).visibility = View.GONE


            lastPage = response.last_page!!
            dataList.addAll(response.data!!)

            // Only the first non-empty response since fetchData sets the layout manager and
            // adapter. Later pages go into the shared list, and notifyDataSetChanged is enough for
            // them.
            if (adapter == null) {
                layoutManager =
                    LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setLayoutManager(layoutManager)
                adapter =
                    FavoriteGroupsAdapter(context, "favorite_groups", presenter, dataList)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            } else {
                adapter!!.notifyDataSetChanged()
            }
        }

        // The empty layout appears only when nothing has built up, so an empty later page leaves
        // the loaded items on screen.
        if (dataList.isNullOrEmpty()) {
            showEmptyData()
        }


        // Clearing the flag lets the next scroll to the end ask for another page.
        isLoading = false
    }


    fun showEmptyData() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.noResultLayout).visibility = View.VISIBLE
    }

    override fun showProgressbar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

    }

    // Requests the next page once the last item becomes visible
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return

            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.getItemCount()
            val pastVisibleItems =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // With first visible item 7, 3 children and 10 items in total, 7 + 3 >= 10 and the
            // next page is asked for.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                Log.e("Scroll", "End of list")
                loadMoreItems()
            }
        }
    }

    private fun loadMoreItems() {
        // With lastPage 3 and pageNumber 3 no request is sent, and isLoading stays false.
        if (lastPage > pageNumber) {
            isLoading = true
            pageNumber++
            presenter.handleFavoriteGroupsService(pageNumber)
        }
    }

    /**
     * Starts true so that scrolling before the first response sends no request.
     */
    var isLoading: Boolean = true
    var firstTime: Boolean = true
}
