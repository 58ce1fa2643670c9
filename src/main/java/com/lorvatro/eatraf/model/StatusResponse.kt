package com.lorvatro.eatraf.model

/**
 * Wraps exactly one non-null Status; the property shares its type's name.
 */
data class StatusResponse(val Status: Status)
