/*
 * Holds a response made of a Status and one page of answer records, where each record carries its
 * answer, a nested Question and a User, and nearly every field is nullable.
 */
package com.lorvatro.eatraf.model

/**
 * Unlike its nested types, this is a plain class, so two instances are equal only by identity;
 * status and result are the only non-null properties.
 */
class ProfileAnswersResponse(val status: Status, val result: Results){

    data class Results(val answers  : GroupQuestion?)

    {

        /**
         * data can be null as well as empty, and last_page is nullable, so callers need to handle
         * both cases.
         */
        data class GroupQuestion(
            val data :List<Data>?,
            val last_page:Int?
        )
        {

            /**
             * Reached only through the quetion field of Data; it carries ques where Data carries
             * answer.
             */
            data class Question(
                val id        : Long?,
                val quesid    : Long?,
                val userid    : Long?,
                val groupid   : String?,
                val ques      : String?,
                val deleted   : String?,
                val doneby    : String?,
                val end_at    : String?,
                val created_at: String?,
                val updated_at: String?,
                val from      : String?,
                val to        : Long?
            )
            {}
            data class Data(
                val id: Long?,
                val quesid: Long?,
                val userid: Long?,
                val groupid: String?,
                val answer: String?,
                val deleted: String?,
                val doneby: String?,
                val end_at: String?,
                val created_at: String?,
                val updated_at: String?,
                val from: String?,
                val quesfrom: String?,
                val to: Long?,
                val nameofuserofques: String?,
                val imageofuserofques: String?,
                val group: String?,
                val que: String?,
                val image: String?,
                val user: User?,
                val facebook: String?,
                val quetion: Question?
            ) {

            }


        }


    }




}
