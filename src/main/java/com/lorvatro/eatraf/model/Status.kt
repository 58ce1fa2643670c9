package com.lorvatro.eatraf.model

import java.io.Serializable

/**
 * succeed is an Int rather than a Boolean, and message may be null, so callers must handle both.
 */
data class Status(val succeed : Int,val message : String?): Serializable
