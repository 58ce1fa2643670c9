/*
 * Shows the user's notifications as a list that the presenter fills one page at a time. On
 * creation it requests the first page, asks the presenter to mark notifications read and stores
 * "0" as the saved notification_count. Each page arrives in updateUI, which appends it to
 * dataList, builds the adapter on the first non-empty page and refreshes it after that. When the
 * list can no longer scroll down, the scroll listener calls loadMoreItems for the next page.
 * isLoading blocks further requests until updateUI has run.
 */
package com.lorvatro.eatraf.ui.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.presenter.NotificationsPresenter
import com.lorvatro.eatraf.ui.adapters.NotificationsAdapter
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.NotificationsView

import kotlinx.android.synthetic.main.activity_notifications.*

class NotificationsActivity : BaseActivity<NotificationsPresenter>(), NotificationsView {

    // Declare the adapter
    private var adapter: NotificationsAdapter? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    // Set from each non-empty page; an empty first page leaves it at 1, so no further page is ever
    // requested.
    private var lastPage: Int = 1

    private var pageNumber: Int = 1

    // True from creation until the first updateUI, and again while a later page is pending.
    var isLoading: Boolean = true

    // Shared by reference with the adapter, so appending here and then notifying shows the new
    // rows.
    private var dataList: MutableList<NotificationsResponse.Results.Notifications.Data> =
        mutableListOf()

    override fun instantiatePresenter(): NotificationsPresenter {
        return NotificationsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_notifications)
        presenter.onViewCreated()
        presenter.handleNotificationsService(pageNumber)
        presenter.handleMarkNotificationReadService()
        backBtn.setOnClickListener { finish() }
        // Stored as a string, which resets the count kept in preferences once this screen opens.
        SharedPreferenceHelper.saveValue(baseContext, "notification_count", "0")
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun initializeToolBar() {
        titleTV.text = resources.getText(R.string.notifications)
    }

    // show progress bar
    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    // hide progress bar
    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun updateUI(response: NotificationsResponse.Results.Notifications) {
        // An empty page changes nothing except clearing isLoading.
        if (response.data!!.isNotEmpty()) {

            lastPage = response.last_page!!
            dataList.addAll(response.data!!)

            if (adapter == null) {
                Log.e("adapter", "null")
                // Instantiate the layout manger
                layoutManager = LinearLayoutManager(this)

                // Set the layout manager to the recycler view
                recyclerView.layoutManager = layoutManager

                // Instantiate the adapter
                adapter = NotificationsAdapter(this, presenter, dataList)

                // Set the adapter to the recycler view
                recyclerView.adapter = adapter
            }else{
                Log.e("adapter", "not null")
                adapter?.notifyDataSetChanged()
            }

        }
        // Cleared on every delivery so the scroll listener can ask for the next page.
        isLoading = false
    }

    /*------------------------------------------------------------------------------------------
    START OF RECYCLER-VIEW SCROLL LISTENER.
    ------------------------------------------------------------------------------------------*/

    // Load the next page once the list can no longer scroll down
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return

            // False once the last row is reached and the list cannot scroll further down.
            if (!recyclerView.canScrollVertically(1)) {
                Log.e("Scroll", "Last")
                loadMoreItems()

            }
        }
    }
    /*------------------------------------------------------------------------------------------
 END OF RECYCLER-VIEW SCROLL LISTENER.
 ------------------------------------------------------------------------------------------*/


    private fun loadMoreItems() {
        Log.e("page", pageNumber.toString() + " - " + lastPage.toString())

        // Example: lastPage 2 allows one more request, for page 2; after that pageNumber equals
        // lastPage and nothing is sent.
        if (pageNumber < lastPage) {
            pageNumber++
            isLoading = true
            presenter.handleNotificationsService(pageNumber)
        }
    }

}
