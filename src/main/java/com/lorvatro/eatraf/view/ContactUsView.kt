/*
 * Callbacks for a contact form: progress, toolbar setup, a success or error message from the
 * server, and one error per failed field check.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView

interface ContactUsView : BaseView {

    fun initializeToolBar()
    fun showProgressbar()
    fun hideProgressbar()
    fun showSuccessMsg(msg: String)
    fun showErrorMsg(msg: String)
    /**
     * Each failed check has its own callback (name, empty email, bad email format, empty message),
     * so the implementation can flag the matching field.
     */
    fun nameErrorMessage()
    fun emailEmptyErrorMessage()
    fun emailPatternErrorMessage()
    fun messageEmptyErrorMessage()
}
