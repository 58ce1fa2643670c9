/*
 * Shows a group's members in a paged list and keeps the add-member controls only for admins. When
 * the fragment resumes while visible, fetchData reads the group id and admin flags from the
 * arguments and asks the presenter for page 1. The presenter answers through the GroupMembersView
 * callbacks, and showMembersList stores the page, the viewer's role and the last page number
 * before rebuilding the list. Scrolling to the bottom requests the next page until lastPage is
 * reached, and isLoading allows one request at a time. Remove and promote results change the
 * shared members list by position.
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
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.GroupMembersPresenter
import com.lorvatro.eatraf.ui.activities.MembersActivity
import com.lorvatro.eatraf.ui.adapters.GroupMembersAdapter
import com.lorvatro.eatraf.utils.GroupMembersCountEventBus
import com.lorvatro.eatraf.view.GroupMembersView

import kotlinx.android.synthetic.main.fragment_group_memebers.*

import org.greenrobot.eventbus.EventBus

class GroupMemebersFragment : BaseFragment<GroupMembersPresenter>(), GroupMembersView {

    var adapter: GroupMembersAdapter? = null
    var adminId: Long? = null
    var groupId: Long? = null
    var userRole: String? = null
    /**
     * Positions in this list are the adapter positions that removeMemberSuccess and
     * addAdminSuccess receive.
     */
    var members: MutableList<User>? = mutableListOf()
    private var pageNumber = 1
    private var lastPage: Int = 1
    /**
     * Starts true, so the scroll listener requests nothing until the first page has arrived.
     */
    var isLoading = true

    override fun instantiatePresenter() = GroupMembersPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_memebers, container, false)
    }

    /**
     * Pages can be resumed before they are shown, so becoming visible re-runs onResume and the
     * data loads then.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // A page resumed off-screen skips the fetch, and setUserVisibleHint triggers it later.
        if (!userVisibleHint) return
        fetchData()
    }

    fun fetchData() {
        super.onResume()

        noResultLayout.visibility = View.GONE

        // The arguments bundle must be set, because the !! throws on a null bundle.
        val userIsAdmin = arguments?.getBoolean("userisadmin")!!
        Log.e("USER IS ADMIN: ",userIsAdmin.toString())

        val membership = arguments?.getString("membership")!!
        Log.e("USER MEMBERSHIP: ",membership)

        // The controls are hidden only when both say non-admin: userisadmin false with membership
        // "member" hides them, but either flag alone keeps them.
        if (!arguments?.getBoolean("userisadmin")!! && arguments?.getString("membership")!! != "admin") {
            addMemberLayout.visibility = View.GONE
            membersTV.visibility = View.GONE
            Log.e("membership: ","admin")
        }

        this.groupId = arguments?.getLong("group_id")

        // each fetch starts again at the first page, which showMembersList takes as the whole list
        pageNumber = 1
        presenter.getGroupMembers(groupId!!, pageNumber)
        Log.e("GroupMemFragOnResume", members?.size.toString() + " :: " + members.toString() )

        // The button and its layout both open MembersActivity in edit mode for this group.
        addMembersBtn.setOnClickListener {
            val intent = Intent(context, MembersActivity::class.java)
            intent.putExtra("operation_type", "edit")
            intent.putExtra("add_members_direct", true)
            intent.putExtra("group_id", groupId!!)
            startActivity(intent)
        }

        addMemberLayout.setOnClickListener {
            val intent = Intent(context, MembersActivity::class.java)
            intent.putExtra("operation_type", "edit")
            intent.putExtra("add_members_direct", true)
            intent.putExtra("group_id", groupId!!)
            startActivity(intent)
        }

        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)

    }

    private fun refreshList() {
        if (members!!.isNotEmpty()) {
            noResultLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(context)
            // Each call builds a new adapter over the current members object, so later index-based
            // changes to members reach the adapter directly.
            adapter = GroupMembersAdapter(context, presenter, userRole, members as MutableList<User>)
            recyclerView.adapter = adapter
            adapter?.notifyDataSetChanged()
        } else {
            noResultLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    /**
     * The row is removed from the same list the adapter wraps, so only that row is animated out.
     */
    override fun removeMemberSuccess(index: Int) {
        members?.removeAt(index)
        adapter?.notifyItemRemoved(index)
    }

    override fun addAdminSuccess(index: Int) {
        // Only the role changes here, and a full redraw refreshes the row that shows it.
        members!![index].pivot!!.role = "admin"
        adapter?.notifyDataSetChanged()
    }

    override fun showMembersList(response: SearchMembersResponse.Results) {
        // A later page is added to the list; the count posted below is then of every member loaded.
        members = if (pageNumber == 1) response.users?.data as MutableList<User> else (members!! + response.users!!.data!!).toMutableList()
        userRole = response.user_role!!
        // This is the highest page the server reports, and it is the bound used by loadMoreItems.
        lastPage = response.users!!.last_page!!
        adminId = response.admin?.id
        refreshList()
        // Clearing the flag lets the scroll listener ask for the next page.
        isLoading = false

        // Sends the member count loaded so far to any EventBus subscribers.
        EventBus.getDefault().post(GroupMembersCountEventBus(members!!.size))
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isLoading) {
                return
            }
            // A false result for direction 1 means nothing is left below the last visible row.
            if (!recyclerView.canScrollVertically(1)) {
                Log.e("Scroll", "Last")
                loadMoreItems()
            }
        }
    }

    private fun loadMoreItems() {
        Log.e("page", "$pageNumber - $lastPage")
        // With pageNumber 2 and lastPage 3, page 3 is requested; once pageNumber is 3, later
        // scrolls request nothing.
        if (pageNumber < lastPage) {
            pageNumber++
            isLoading = true
            presenter.getGroupMembers(groupId!!, pageNumber)
        }
    }


}
