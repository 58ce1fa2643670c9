/*
 * Data classes mirroring a privacy response: an integer status, a message and an optional list of
 * titled content sections.
 */
package com.lorvatro.eatraf.model

data class PrivacyResponse(
    val status: Int,
    val msg: String,
    val data: Data?
)  {
    data class Data(
        val terms_privacy: List<Privacy>?
    ) {
        data class Privacy(
            val title: String?,
            val content: String?
        )
    }
}
