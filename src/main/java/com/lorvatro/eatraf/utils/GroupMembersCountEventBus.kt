/*
 * Holds one group member count, passed along as an event.
 */
package com.lorvatro.eatraf.utils

class GroupMembersCountEventBus(val count: Int)
