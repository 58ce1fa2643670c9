/*
 * Social-login reply, shaped like the sign-up reply: a status plus an optional token and user.
 */
package com.lorvatro.eatraf.model

data class SocialLoginResponse(
    val status: Status,
    val result: Results
) {
    data class Results(
        val token: String?,
        val user: User?
    )
}
