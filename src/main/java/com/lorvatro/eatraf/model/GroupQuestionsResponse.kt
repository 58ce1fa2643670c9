/*
 * Holds one response about a group's questions: a status plus a result that pairs a page of
 * answered questions with a single unanswered one and an integer named myturn. Every type here is
 * a plain holder with no logic, and nearly every field is nullable, so readers must handle absent
 * values.
 */
package com.lorvatro.eatraf.model

/**
 * A plain class rather than a data class, so it gets no generated equals, hashCode or copy, unlike
 * every type nested inside it.
 */
class GroupQuestionsResponse(
        val status: Status,
        val result: Results
) {
    /**
     * queswithoutanswer holds one NoAnswerData object, not a list, while queswithanswer wraps a
     * list.
     */
    data class Results(
            val queswithanswer : GroupQuestion?,
            val queswithoutanswer : GroupQuestion.NoAnswerData?,
            val myturn : Int
    ) {
        /**
         * last_page is kept next to data, so callers can tell whether more pages exist.
         */
        data class GroupQuestion(
                val data : List<Data>?,
                val last_page: Int?
        ) {
            /**
             * The reaction counts are var, so they can be changed in place after the object is
             * built. facebook is the only non-null field.
             */
            data class Data (
                val id : Long?,
                val quesid : Long?,
                val userid : Long?,
                val groupid : String?,
                val answer : Answer?,
                val ques: String?,
                val deleted : String?,
                val doneby : String?,
                val end_at : String?,
                val created_at : String?,
                val updated_at : String?,
                val from : String?,
                val to : Long?,
                val group : String?,
                val que : String?,
                val quesfrom : String?,
                val user_image : String?,
                val user : String?,
                val imageofuserofques : String?,
                val answer_from : String?,
                val answer_user_name : String?,
                val answer_user_image : String?,
                val facebook: String,
                var reaction_1:Int?,
                var reaction_2:Int?,
                var reaction_3:Int?,
                var reaction_4:Int?,
                var reaction_5:Int?,
                var reactionscount:Int?
            ) {
                /**
                 * The answer record nested inside an answered question.
                 */
                data class Answer (
                        val id : Long?,
                        val quesid : Long?,
                        val userid : Long?,
                        val groupid : String?,
                        val answer : String?,
                        val doneby : String?,
                        val created_at : String?,
                        val updated_at : String?
                )
            }

            /**
             * Although it is nested under GroupQuestion, Results uses this type directly for the
             * unanswered question.
             */
            data class NoAnswerData(
                    val id : Long?,
                    val quesid : Long?,
                    val userid : Long?,
                    val groupid : String?,
                    val ques : String?,
                    val deleted  : String?,
                    val doneby : String?,
                    val end_at : String?,
                    val created_at : String?,
                    val updated_at : String?,
                    val from : String?,
                    val to : Long?,
                    val image : String?,
                    val user : String?
            )
        }
    }
}
