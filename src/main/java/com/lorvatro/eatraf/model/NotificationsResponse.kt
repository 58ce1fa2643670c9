/*
 * Data classes mirroring a nested notifications payload: a status, read and unread counts, and a
 * result holding one page of entries plus the last page number.
 */
package com.lorvatro.eatraf.model

data class NotificationsResponse(
    val status: Status,
    val result: Results,
    val read_count: Int?,
    val unread_count: Int?
) {
    data class Results(
        val notifications: Notifications?
    ) {
        data class Notifications(
            val data: List<Data>?,
            val last_page: Int?
        ) {
            /**
             * Every field is nullable, so callers must handle missing values.
             */
            data class Data(
                val id: Long?,
                val from: Long?,
                val to: Long?,
                val msg: String?,
                val read: String?,
                val group: Long?,
                val created_at: String?,
                val updated_at: String?
            )
        }
    }
}
