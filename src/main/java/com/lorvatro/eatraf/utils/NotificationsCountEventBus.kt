/*
 * Posted with no data after each received push message to signal that the unseen count changed.
 */
package com.lorvatro.eatraf.utils

class NotificationsCountEventBus {
}
