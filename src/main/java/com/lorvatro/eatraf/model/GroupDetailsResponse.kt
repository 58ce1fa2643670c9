/*
 * Data classes for a group-details reply: a status plus a result with user-related flags and an
 * optional group record. Only the nested result and group types implement Serializable.
 */
package com.lorvatro.eatraf.model

import java.io.Serializable

data class GroupDetailsResponse(
    val status: Status,
    val result: Results
) {
    /**
     * myturn is the only non-nullable field, so a Results can't be built without it.
     */
    data class Results(
        val isuseringroup: Boolean?,
        val userrequest: Int?,
        val myturn: Int,
        val userisadmin: Boolean?,
        val group: Group?
    ) : Serializable {
        /**
         * Every field is nullable, so callers must null-check each one before use.
         */
        data class Group(

            val id: Long?,
            val userid: String?,
            val game_type: String?,
            val name: String?,
            val about: String?,
            val image: String?,
            val type: String?,
            val facebook: String?,
            val status: String?,
            val client_id: Long?,
            val times: String?,
            val membership: String?,
            val users_count: Int?,
            val quetions_count: Int?,
            val deleted_at: String?,
            val created_at: String?,
            val updated_at: String?
        ) : Serializable
    }
}
