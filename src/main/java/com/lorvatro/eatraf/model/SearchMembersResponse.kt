/*
 * Models a paged member search: a page of users and the last page number, plus a role string and
 * an admin user.
 */
package com.lorvatro.eatraf.model

data class SearchMembersResponse(
    val status: Status,
    val result: Results
) {
    data class Results(
        val users: Users?,
        val user_role: String?,
        val admin: User?
    ) {
        data class Users(
            val data: List<User>?,
            val last_page: Int?
        )
    }
}
