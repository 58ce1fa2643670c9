/*
 * Callbacks for listing the reactions to a question from one response.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.QuestionReactionsResponse

interface QuestionReactionsView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    fun showDataList(response: QuestionReactionsResponse)

}
