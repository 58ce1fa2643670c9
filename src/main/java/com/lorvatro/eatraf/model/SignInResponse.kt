package com.lorvatro.eatraf.model

/**
success :1
user :{user}
token :token
message :message
 **/
data class SignInResponse(
    val success: Int,
    val message: String?,
    val user: User?,
    val token: String?
)
