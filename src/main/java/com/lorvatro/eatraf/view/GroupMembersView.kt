/*
 * Callbacks for a group's member list, with success hooks for admin and removal changes.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.SearchMembersResponse

interface GroupMembersView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun showMembersList(client: SearchMembersResponse.Results)
    /**
     * Both success callbacks get a list index so a single row can be updated.
     */
    fun addAdminSuccess(index: Int)
    fun removeMemberSuccess(index: Int)
}
