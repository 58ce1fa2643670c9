/*
 * Shows the signed-in user's groups as a paged list that grows as the user scrolls. fetchData asks
 * the presenter for page 1 for the user id stored in SharedPreferenceHelper. The presenter's reply
 * comes back through updateRecycleView, which appends rows to dataList and then builds or
 * refreshes the adapter. When the last row is on screen, the scroll listener requests the next
 * page through loadMoreItems. These paths share pageNumber, lastPage and isLoading, and isLoading
 * stops a second request from starting before the previous page has been applied.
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
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.activities.CreateNewGroupActivity
import com.lorvatro.eatraf.ui.adapters.MyGroupsAdapter
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.view.GroupsView

import kotlinx.android.synthetic.main.fragment_my_groups.*

class MyGroupsFragment : BaseFragment<GroupsPresenter>(), GroupsView {
    private var adapter: MyGroupsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    private var pageNumber = 1
    private var lastPage = 1
    private var dataList: MutableList<GroupsResponse.Results.Group.Data> = mutableListOf()

    override fun instantiatePresenter(): GroupsPresenter = GroupsPresenter(this)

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
        addGroupBtn.setOnClickListener {
            val intent = Intent(context, CreateNewGroupActivity::class.java)
            intent.putExtra("operation_type", "create")
            context!!.startActivity(intent)
        }
    }

    // A page that becomes visible while the fragment is already resumed gets no new onResume call,
    // so it is made here to reload the list.
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (visible && isResumed) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is resumed but not on screen skips loading, and setUserVisibleHint loads
        // it later.
        if (!userVisibleHint) {
            return
        }
        fetchData()
    }

    fun fetchData() {
        pageNumber = 1
        // A fresh list and a null adapter make the next updateRecycleView build a new adapter, so
        // a reloaded page 1 is not added after the old rows.
        dataList = mutableListOf()
        adapter = null
        isLoading = true
        presenter.handleMyGroupsService(
            SharedPreferenceHelper.getUserData(context)?.id!!, pageNumber
        )
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }


    // True from each request until its page is applied in updateRecycleView, and while it is true
    // the scroll listener does nothing.
    var isLoading = true
    override fun updateRecycleView(response: FavoriteGroupsResponse.Results.Groups) {
        TODO("not implemented")
    }

    var firstTime = true
    override fun updateRecycleView(response: GroupsResponse.Results.Group) {
        recyclerView.visibility = View.VISIBLE
        noGroupsLayout.visibility = View.GONE

        // The last_page from the latest response sets where loadMoreItems stops.
        lastPage = response.last_page!!
        Log.e("my groups", "updateRecycleView")
        if (response.data!!.isNotEmpty()) {
            Log.e("list size1", dataList.size.toString())

            dataList.addAll(response.data)
            Log.e("list size2", dataList.size.toString())

            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                recyclerView.layoutManager = layoutManager
                adapter = MyGroupsAdapter(context, presenter, dataList)
                recyclerView.adapter = adapter

                Log.e("adapter", "new")
            } else {
                Log.e("adapter", "refresh")
                adapter!!.notifyDataSetChanged()
            }

            Log.e("data", " not empty")
        }
        // Only a list with no rows at all shows the empty layout, and an empty later page keeps
        // the rows already shown.
        if (dataList.isEmpty())
            showEmptyData()
        isLoading = false
    }


    fun showEmptyData() {
        recyclerView.visibility = View.GONE
        noGroupsLayout.visibility = View.VISIBLE
    }


    private fun loadMoreItems() {

        Log.e("pages", "$pageNumber - $lastPage")
        // With pageNumber 1 and lastPage 3, end-of-list scrolls request page 2, then page 3, and
        // then nothing more.
        if (lastPage > pageNumber) {
            pageNumber += 1
            isLoading = true
            presenter.handleMyGroupsService(
                SharedPreferenceHelper.getUserData(context)?.id!!, pageNumber
            )
        }

    }


    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) {
                return
            }
            val visibleItemCount = layoutManager!!.childCount
            val totalItemCount = layoutManager!!.itemCount
            val pastVisibleItems =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // With the first visible row at 15, 5 rows on screen and 20 in total, 15 + 5 >= 20
            // marks the end and loads more.
            if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                //End of the items
                Log.e("Scroll", "End of list")
                loadMoreItems()
            }
        }
    }
}
