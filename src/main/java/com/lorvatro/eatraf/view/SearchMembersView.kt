/*
 * Callbacks for member search: progress and the full search response.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.SearchMembersResponse

interface SearchMembersView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun showMembersList(client: SearchMembersResponse)

}
