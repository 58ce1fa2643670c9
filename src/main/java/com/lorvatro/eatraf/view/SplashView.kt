/*
 * Callbacks for a startup screen that receive notifications and the fetched user profile.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.model.User

interface SplashView : BaseView {

    fun updateUI(response: NotificationsResponse)
    fun profileFetched(response: User)

}
