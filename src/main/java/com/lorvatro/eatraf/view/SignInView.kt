/*
 * Callbacks for sign-in: navigation to home or to code confirmation, and per-field error messages.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView

interface SignInView : BaseView {

    fun initializeToolBar()
    fun showProgressbar()
    fun hideProgressbar()
    fun navigateToHome()
    /**
     * Carries the entered email on to the confirmation step.
     */
    fun navigateToConfirmationCode(email: String)
    fun emailEmptyErrorMessage()
    fun emailPatternErrorMessage()
    fun passwordEmptyErrorMessage()
    fun passwordShortLengthErrorMessage()
}
