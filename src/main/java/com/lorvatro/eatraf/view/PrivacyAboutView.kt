/*
 * Callbacks for a text content screen that shows fetched content as one String.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView

interface PrivacyAboutView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun initializeToolBar()
    fun displayContent(content: String)
}
