/*
 * Single callback that receives the status response from signing out.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.StatusResponse

interface HomeView : BaseView {

    fun signOutSuccess(response: StatusResponse)

}
