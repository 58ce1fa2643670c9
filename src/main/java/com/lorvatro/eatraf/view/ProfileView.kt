/*
 * Callbacks for a profile screen: progress, questions and answers lists with separate empty
 * states, and account deletion success.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.ProfileAnswersResponse
import com.lorvatro.eatraf.model.ProfileQuestionsResponse

interface ProfileView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    /**
     * Empty-state callbacks are separate from the list updates below, so an empty result has its
     * own path.
     */
    fun showEmptyQuestions()
    fun showEmptyAnswers()
    fun updateQuestionsList(response: ProfileQuestionsResponse.Results.GroupQuestion)
    fun updateAnswersList(response: ProfileAnswersResponse.Results.GroupQuestion)
    fun deleteMyAccountSuccess()

}
