/*
 * Nested data classes mirror a paged response of favourite groups: a status and a result whose
 * groups hold a data list, each entry linking user and group ids to a full group record. Each
 * class declared here implements Serializable, so the whole tree can be serialized as one object.
 */
package com.lorvatro.eatraf.model

import java.io.Serializable

data class FavoriteGroupsResponse(
    val status: Status,
    val result: Results
): Serializable{
    data class Results(
        val groups: Groups
    ): Serializable{
        data class Groups(
            val data: List<Data>?,
            val last_page: Int?
        ): Serializable{
            data class Data(
                val id: Long?,
                val userid: Long?,
                val groupid: Long?,
                val group: Group
            ): Serializable{
                /**
                 * Only userrequest, doneby and isfav are var, so those can change after
                 * construction; isfav is also the one non-null Int.
                 */
                data class Group(
                    val id: Long?,
                    val name: String?,
                    val image: String?,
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
                    val quetions_count: Long?,
                    var isfav: Int,
                    val users_count: Long?,
                    val from: String?,
                    val isuseringroup: Int?,
                    val facebook: String?
                ): Serializable
            }
        }
    }
}
