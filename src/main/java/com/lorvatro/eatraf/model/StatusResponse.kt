package com.lorvatro.eatraf.model

/**
 * Wraps exactly one non-null Status.
 */
data class StatusResponse(val status: Status)
