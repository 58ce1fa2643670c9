/*
 * Response model for asking a question: status code, message and optional data holding the created
 * question and its answers.
 */
package com.lorvatro.eatraf.model

class AskQuestionResponse(
        val status: Int,
        val msg: String,
        val data: Data?
) {
    data class Data(
            val question: Question?
    )

    data class Question(
            val id: Long?,
            val group_id: Long?,
            val from: Long?,
            val to: Long?,
            val question: String?,
            val anonymous: Int?,
            val created_at: String?,
            val updated_at: String?,
            val answers: List<Answer>?
    ) {
        /**
         * Answer declares no properties, so no answer content is kept.
         */
        class Answer
    }
}
