/*
 * Callbacks for a group's question list and for a reaction being added.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.GroupQuestionsResponse

interface GroupQuestionsView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    /**
     * The response is nullable; implementations must cope with null.
     */
    fun updateQuestionsList(questions: GroupQuestionsResponse?)
    fun reactAdded()
}
