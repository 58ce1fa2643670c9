/*
 * Callbacks for a member list screen: toolbar, progress and two ways of delivering users.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.SearchMembersResponse

interface MembersView : BaseView {

    fun initializeToolBar()
    fun showProgressbar()
    fun hideProgressbar()
    /**
     * showMembersList accepts null users, while fetchedMembersList below requires a non-null
     * value.
     */
    fun showMembersList(client: SearchMembersResponse.Results.Users?)
    fun fetchedMembersList(response: SearchMembersResponse.Results.Users)


}
