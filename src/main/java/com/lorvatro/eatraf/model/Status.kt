package com.lorvatro.eatraf.model

/**
 * Succeed is an Int rather than a Boolean, and message may be null, so callers must handle both.
 */
data class Status(val Succeed : Int,val message : String?)
