package com.lorvatro.eatraf.model

/**
 * With no name annotations, JSON keys must match these property names exactly.
 */
data class AboutUsResponse(val status: Status, val result: Results) {
    data class Results(
            val page: Page?
    )

    data class Page(
            val desc: String?
    )
}
