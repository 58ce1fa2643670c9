/*
 * Models a response carrying a status and one page of group entries as nested data classes, each
 * level Serializable so the whole tree serializes together.
 */
package com.lorvatro.eatraf.model

import java.io.Serializable

data class GroupsResponse(
    val status: Status,
    val result: Results
):Serializable {
    /**
     * Holds a single Group, not a list; the entries sit in Group.data.
     */
    data class Results(
        val groups: Group
    ):Serializable {
        /**
         * The list may be null.
         */
        data class Group(
            val data: List<Data>?,
            val last_page: Int?
        ):Serializable {
            /**
             * Only userrequest, doneby and isfav are var, so they can change on an existing entry;
             * isfav alone is non-nullable and must be given.
             */
            data class Data(
                val id: Long?,
                val name: String?,
                val image: String?,
                val group_image: String?,
                val type: String?,
                var userrequest: Int?,
                val status: String?,
                val active: String?,
                val userid: Long?,
                val times: Int?,
                val membership: String?,
                val deleted: String?,
                val created_at: String?,
                val updated_at: String?,
                var doneby: String?,
                val quescount: Long?,
                val quetions_count: Long?,
                var isfav: Int,
                val userscount: Long?,
                val users_count: Long?,
                val from: String?,
                val isuseringroup: Int?,
                val facebook: String?
            ) : Serializable
        }
    }
}
