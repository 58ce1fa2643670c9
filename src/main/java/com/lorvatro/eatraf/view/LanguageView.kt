/*
 * Single callback fired once a language choice allows moving on.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView

interface LanguageView : BaseView {

    fun navigateToNextScreen()

}
