/*
 * Callbacks for a question screen: toolbar, progress, members, an empty-input error and closing.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.SearchMembersResponse

interface QuestionView : BaseView {

    fun initializeToolBar()
    fun showProgressbar()
    fun hideProgressbar()
    /**
     * Users may be null; implementations must handle that.
     */
    fun showMembersList(response: SearchMembersResponse.Results.Users?)
    fun showEmptyErrorMessage()
    fun closeScreen()
}
