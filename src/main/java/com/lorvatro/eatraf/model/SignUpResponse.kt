/*
 * Sign-up reply: a status plus a result with an optional token and user.
 */
package com.lorvatro.eatraf.model

data class SignUpResponse(
    val status: Status,
    val result: Results
) {
    data class Results(
        val token: String?,
        val user: User?
    )
}
