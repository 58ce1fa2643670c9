/*
 * Models a response of a status and a list of users.
 */
package com.lorvatro.eatraf.model

data class MembersResponse(
    val status: Status,
    val result: Results
) {
    data class Results(
        val users: List<User>
    )
}
