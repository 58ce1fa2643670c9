/*
 * Models a paged list of question reactions: a status, then a result holding one page of entries
 * and the last page number.
 */
package com.lorvatro.eatraf.model

class QuestionReactionsResponse(
    val status: Status,
    val result: Results
) {
    data class Results(
        val reactions: Reaction?
    ) {
        data class Reaction(
            val data: List<Data>?,
            val last_page: Int?
        ) {
            /**
             * Every field is nullable, so readers must handle absent values.
             */
            data class Data(
                val id: Long?,
                val userid: Long?,
                val ques: Long?,
                val reaction: Int?,
                val user_name: String?,
                val user_image: String?,
                val created_at: String?,
                val updated_at: String?
            )
        }
    }
}
