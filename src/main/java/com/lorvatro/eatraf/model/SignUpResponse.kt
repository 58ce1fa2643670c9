package com.lorvatro.eatraf.model

data class SignUpResponse(
    val Status: Status,
    val Result: Results
) {
    /**
     * Both token and user may be null; check before use.
     */
    data class Results(
        val token: String?,
        val user: User?
    )
}
