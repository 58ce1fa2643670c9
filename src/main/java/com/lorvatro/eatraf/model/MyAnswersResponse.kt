/*
 * Holds a nested response: a status plus a result whose answers carry one page of answer records
 * and a last page number.
 */
package com.lorvatro.eatraf.model

/**
 * Only status and result are non-nullable; every nested property may be null, so readers must
 * null-check.
 */
class MyAnswersResponse(
    val status: Status,
    val result: Results
)
{
    data class Results(
        val answers: Answer?
    ) {
        /**
         * A null data list is distinct from an empty one, and a null last_page is distinct from
         * zero.
         */
        data class Answer(
            val data: List<Data>?,
            val last_page:Int?
        ) {
            /**
             * The id, quesid and userid are Long?, while groupid and both timestamps stay unparsed
             * strings.
             */
            data class Data(
                val id: Long?,
                val quesid: Long?,
                val userid: Long?,
                val groupid: String?,
                val answer: String?,
                val ques: String?,
                val deleted: String?,
                val doneby: String?,
                val created_at: String?,
                val updated_at: String?,
                val from: String?,
                val group: String?,
                val que: String?,
                val quesfrom:String?,
                val nameofuserofques:String?,
                val imageofuserofques:String?
            )
        }
    }
}
