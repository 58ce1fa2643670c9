/*
 * Callbacks for a code-confirmation screen: progress, toolbar setup, and navigation that passes
 * the email on.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView

interface ConfirmCodeView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun initializeToolBar()
    fun navigateToNewPassword(email: String)
}
