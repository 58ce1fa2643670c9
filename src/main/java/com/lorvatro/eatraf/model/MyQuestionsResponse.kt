/*
 * Holds a response made of a status and a result that wraps an optional page of question records,
 * each a flat set of nullable fields.
 */
package com.lorvatro.eatraf.model

/**
 * Only status and result are non-null; every nested value may be null.
 */
class MyQuestionsResponse(val status: Status, val result: Results) {


    data class Results(val ques: Question?) {
        /**
         * Callers must handle a null data list or null last_page.
         */
        data class Question(val data: List<Data>?, val last_page: Int?) {
            data class Data(
                val id: Long?,
                val quesid: Long?,
                val userid: Long?,
                val groupid: String?,
                val answer: String?,
                val ques: String?,
                val deleted: String?,
                val doneby: String?,
                val end_at: String?,
                val created_at: String?,
                val updated_at: String?,
                val from: String?,
                val to: Long?,
                val group: String?,
                val que: String?,
                val quesfrom: String?,
                val nameofuserofques: String?,
                val imageofuserofques: String?
            )

        }
    }

}
