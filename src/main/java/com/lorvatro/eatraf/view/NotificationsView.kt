/*
 * Callbacks for a notifications screen: progress, toolbar setup and rendering the nested
 * notifications result.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.NotificationsResponse

interface NotificationsView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun updateUI(response: NotificationsResponse.Results.Notifications)
    fun initializeToolBar()

}
