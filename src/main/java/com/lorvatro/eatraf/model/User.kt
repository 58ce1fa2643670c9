/*
 * Holds a user record whose fields, including the nested pivot, are all nullable, so callers must
 * null-check each one.
 */
package com.lorvatro.eatraf.model

/**
 * id and userId, and also birth_date and dob, are separate fields that nothing here links or
 * checks against each other.
 */
data class User(val id : Long?,
                val image : String?,
                val avatar : String?,
                val name : String?,
                val email : String?,
                val gender : String?,
                val birth_date : String?,
                val provider_id : String?,
                val provider : String?,
                val dob : String?,
                val type : String?,
                val active : String?,
                val job : String?,
                val about : String?,
                val userId : Long?,
                val age: Int?,
                val created_at : String?,
                val updated_at : String?,
                val pivot: Bivot?
                ) {
    /**
     * Only role is a var, so it can change after construction while the ids cannot.
     */
    data class Bivot(val userid: Long?, val groupid: Long?, var role: String?)

}
