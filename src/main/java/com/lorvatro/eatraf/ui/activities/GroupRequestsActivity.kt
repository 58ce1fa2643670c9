/*
 * Lists the pending join requests for one group, whose id arrives in the intent extras under
 * "group_id". It implements GroupDetailsView, an interface shared with group details, and most of
 * its callbacks have empty bodies here. onCreate asks the presenter for the requests, and the
 * answer arrives in showRequestsList. That method switches between the request list and an
 * empty-state layout.
 */
package com.lorvatro.eatraf.ui.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.model.GroupDetailsResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.GroupDetailsPresenter
import com.lorvatro.eatraf.ui.adapters.GroupRequestsAdapter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.GroupDetailsView
import kotlinx.android.synthetic.main.activity_group_requests.*

class GroupRequestsActivity : BaseActivity<GroupDetailsPresenter>(), GroupDetailsView {

    // Kept as a field because showRequestsList, which runs later, hands it to the adapter.
    var groupId: Long? = null

    override fun instantiatePresenter(): GroupDetailsPresenter {
        return GroupDetailsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_group_requests)

        titleTV.text = resources.getString(R.string.group_requests)
        backBtn.setOnClickListener { finish() }

        groupId = intent?.extras?.getLong("group_id")
        // The request fetch starts right after the layout is set, so the views exist when the
        // result comes back.
        presenter.groupRequests(groupId!!)
    }

    override fun showProgressbar() {

    }

    override fun hideProgressbar() {

    }

    override fun showJoinButton() {

    }

    override fun hideJoinButton() {

    }

    override fun addMembersDirectSuccess() {

    }

    override fun refreshUIData(response: GroupDetailsResponse.Results) {
        TODO("not implemented")
    }

    // Each call builds a fresh layout manager and adapter, so a later result replaces the whole
    // list instead of adding to it.
    override fun showRequestsList(client: List<User>) {
        Log.e("Requests:", client.toString())
        if (client.isNotEmpty()){
            noResultLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(this)
            recyclerView.layoutManager = layoutManager
            // The adapter receives the presenter and group id so that actions on a row can go
            // through the same presenter for this group.
            val adapter = GroupRequestsAdapter(this, groupId!!, presenter, client as MutableList<User>)
            recyclerView.adapter = adapter
        }else{
            noResultLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }

    }

    override fun showMembersList(client: List<User>) {

    }
}
