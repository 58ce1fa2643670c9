/*
 * Pairs a User with a group id, passed along as one event.
 */
package com.lorvatro.eatraf.utils

import com.lorvatro.eatraf.model.User

class MembersListEventBus(val client: User, val groupId: Long )
