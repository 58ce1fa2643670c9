/*
 * Callbacks for setting a new password, ending in navigation to sign-in.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView

interface NewPasswordView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun navigateToSignIn()
    fun initializeToolBar()
}
