/*
 * Callbacks for sign-up: permissions, photo capture, birth date display, field validation errors
 * and navigation home.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import java.util.ArrayList

interface SignUpView : BaseView {

    /**
     * The permissions to ask for arrive as an ArrayList; type is an Int handed through unchanged.
     */
    fun requestRequiredPermissions(listPermissionsNeeded: ArrayList<String>, type: Int)
    fun capturePhotoFromCamera()
    fun capturePhotoFromGallery()
    fun showProgressbar()
    fun hideProgressbar()
    /**
     * Receives the birth date already formatted as a String for display.
     */
    fun updateBirthDate(value: String)
    fun navigateToHome()
    fun birthDateErrorMessage()
    fun initializeToolBar(title: String)
    fun nameErrorMessage()
    fun emailEmptyErrorMessage()
    fun emailPatternErrorMessage()
    fun passwordEmptyErrorMessage()
    fun passwordShortLengthErrorMessage()
}
