/*
 * Callbacks for one group's details screen: members, pending requests, join-button visibility and
 * a full refresh from the group response.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.GroupDetailsResponse
import com.lorvatro.eatraf.model.User

interface GroupDetailsView : BaseView {

    fun showProgressbar()
    fun showMembersList(response: List<User>)
    fun showRequestsList(response: List<User>)
    fun hideProgressbar()
    /**
     * Join-button visibility is split into two calls; callers choose one for each state change.
     */
    fun showJoinButton()
    fun hideJoinButton()
    fun addMembersDirectSuccess()
    /**
     * Takes the nested Results type, not the whole response.
     */
    fun refreshUIData(response: GroupDetailsResponse.Results)

}
