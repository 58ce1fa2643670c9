/*
 * Shows a paged list of users for group membership: the members of an existing group when
 * operation_type is "edit", or all users when it is "create". A search box restarts paging on
 * every text change. The presenter delivers each page to showMembersList, which appends it to
 * dataList, builds the adapter on the first non-empty page and refreshes it after that. The scroll
 * listener calls loadMoreItems when the list reaches its bottom, and isLoading keeps one bottom
 * reach from requesting several pages. pageNumber, lastPage and searchValue together decide which
 * presenter call fetches the next page.
 */
package com.lorvatro.eatraf.ui.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.MembersPresenter
import com.lorvatro.eatraf.ui.adapters.MembersAdapter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.MembersView

import kotlinx.android.synthetic.main.activity_members.*

class MembersActivity : BaseActivity<MembersPresenter>(), MembersView {

    // Declare the adapter
    private var adapter: MembersAdapter? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    // Backing list handed to the adapter by reference, so addAll followed by notifyDataSetChanged
    // shows the new rows; a search replaces it with a fresh list.
    private var dataList: MutableList<User> = mutableListOf()

    // Last page number reported by the server; paging stops once pageNumber reaches it.
    private var lastPage: Int = 1

    // Page most recently requested; reset to 1 on each search.
    private var pageNumber: Int = 1

    // Read from the extras only for edit, and passed to the adapter when it is built.
    var groupId: Long = 0L

    var addMembersDirect: Boolean = false

    // Starts true so scrolling cannot request another page before the first one has been shown;
    // cleared in showMembersList.
    var isLoading: Boolean = true

    // Non-empty text routes later pages to searchMembers instead of the unfiltered calls.
    var searchValue: String = ""

    override fun instantiatePresenter(): MembersPresenter {
        return MembersPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_members)
        noResultLayout.setVisibility(View.GONE)

        presenter.onViewCreated()

        Log.e("data list", dataList.size.toString())


        // Any other or missing operation_type loads nothing until the user types a search.
        if (intent?.extras?.getString("operation_type") == "edit") {
            groupId = intent?.extras?.getLong("group_id")!!
            addMembersDirect =
                intent?.extras?.getBoolean("add_members_direct", false)!!

            presenter.editGroupMembers(groupId, pageNumber)
        } else {
            if (intent?.extras?.getString("operation_type") == "create") {
                presenter.getAllMembers(pageNumber)
            }
        }
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)


        backBtn.setOnClickListener { finish() }

        searchET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                searchValue = s.toString()
                pageNumber = 1
                // A new list and a null adapter make the next showMembersList build a fresh
                // adapter over only the search results, rather than appending them to the old
                // rows.
                dataList = arrayListOf()

                adapter = null
                presenter.searchMembers(searchValue, pageNumber)

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

    }


    override fun initializeToolBar() {
        searchET.setHint(R.string.name)
    }

    // show progress bar
    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    // hide progress bar
    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun fetchedMembersList(response: SearchMembersResponse.Results.Users) {

    }

    override fun showMembersList(response: SearchMembersResponse.Results.Users?) {
        Log.e("showMembersList", response.toString())
        // Taken before the emptiness check, so a search with no hits still resets the page limit.
        lastPage = response!!.last_page!!

        if (response.data!!.isNotEmpty()) {

            lastPage = response.last_page!!
            dataList.addAll(response.data!!)
            // An earlier search may have found nobody and hidden the list
            recyclerView.visibility = View.VISIBLE
            noResultLayout.visibility = View.GONE

            if (adapter == null) {
                Log.e("adapter", "null")
                // Instantiate the layout manger
                layoutManager = LinearLayoutManager(this)

                // Set the layout manager to the recycler view
                recyclerView.layoutManager = layoutManager

                // Instantiate the adapter
                adapter =
                    MembersAdapter(this, presenter, dataList, groupId, addMembersDirect)

                // Set the adapter to the recycler view
                recyclerView.adapter = adapter
            } else {
                Log.e("adapter", "null")
                adapter?.notifyDataSetChanged()

            }


        }

        // Covers both a first page with no data and a search that matched nobody, since the search
        // emptied dataList.
        if (dataList.isEmpty()) {
            showEmptyData()
        }

        Log.e("AdapterSize:", adapter?.dataList?.size.toString())
        // Cleared even after an empty page so the scroll listener can fire again.
        isLoading = false

    }


    // Show empty data layout
    fun showEmptyData() {
        recyclerView.visibility = View.GONE
        noResultLayout.setVisibility(View.VISIBLE)
    }


    private fun loadMoreItems() {
        Log.e("page", pageNumber.toString() + " - " + lastPage.toString())

        // Example: with lastPage 3, pageNumber goes from 1 to 2 to 3 over two bottom reaches, and
        // after that no request is made.
        if (pageNumber < lastPage) {
            pageNumber++
            isLoading = true
            // After a search the later pages are the search's, not those of the unfiltered list.
            if (searchValue.isEmpty() && intent?.extras?.getString("operation_type") == "edit") {
                groupId = intent?.extras?.getLong("group_id")!!
                addMembersDirect =
                    intent?.extras?.getBoolean("add_members_direct", false)!!

                presenter.editGroupMembers(groupId, pageNumber)
            } else {
                if (searchValue.isEmpty() && intent?.extras?.getString("operation_type") == "create") {
                    presenter.getAllMembers(pageNumber)
                } else {
                    presenter.searchMembers(searchValue, pageNumber)
                }

            }
        }

    }

    /*------------------------------------------------------------------------------------------
    END OF ACTIVITY METHODS.
       ------------------------------------------------------------------------------------------*/

    /*------------------------------------------------------------------------------------------
    START OF RECYCLER-VIEW SCROLL LISTENER.
    ------------------------------------------------------------------------------------------*/

    // Load the next page once the list can no longer scroll down
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) return

            // canScrollVertically(1) is false when the list cannot move further down, that is,
            // when the last row is fully shown.
            if (!recyclerView.canScrollVertically(1)) {
                Log.e("Scroll", "Last")

                loadMoreItems()

            }
        }
    }
    /*------------------------------------------------------------------------------------------
 END OF RECYCLER-VIEW SCROLL LISTENER.
 ------------------------------------------------------------------------------------------*/

}
