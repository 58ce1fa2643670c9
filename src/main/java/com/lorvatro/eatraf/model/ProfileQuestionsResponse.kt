/*
 * Models a response that pairs a status with a page of profile question records, nested as result,
 * then ques, then data, together with a last page number. Each record reuses the answer type from
 * the group questions response and the group type from the groups response.
 */
package com.lorvatro.eatraf.model

class ProfileQuestionsResponse(
    val status: Status,
    val result: Results
){
    data class Results(val ques: GroupQuestion?) {
        /**
         * Both the record list and last_page may be null, so callers must handle either one being
         * absent.
         */
        data class GroupQuestion(val data: List<Data>?, val last_page: Int?) {
            /**
             * Every field is nullable except nameofuserofanser and facebook, which must always
             * hold a String.
             */
            data class Data(
                val id: Long?,
                val quesid: Long?,
                val userid: Long?,
                val groupid: String?,
                val answer: GroupQuestionsResponse.Results.GroupQuestion.Data.Answer?,
                val ques: String?,
                val deleted: String?,
                val doneby: String?,
                val end_at: String?,
                val created_at: String?,
                val updated_at: String?,
                val from: String?,
                val answerfrom: String?,
                val to: Long?,
                val nameofuserofanser: String,
                val imageofuserofques: String?,
                val group: GroupsResponse.Results.Group.Data?,
                val que: String?,
                val quesfrom: String?,
                val image: String?,
                val user: User?,
                val facebook: String
            )
        }
    }
}
