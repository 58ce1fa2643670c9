package com.lorvatro.eatraf.model

data class SocialLoginResponse(
    val Status: Status,
    val Result: Results
) {
    /**
     * Same fields as SignUpResponse.Results, yet a separate type, not interchangeable.
     */
    data class Results(
        val token: String?,
        val user: User?
    )
}
