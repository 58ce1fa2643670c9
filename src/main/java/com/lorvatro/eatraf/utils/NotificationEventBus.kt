/*
 * Has no fields, so only its type can distinguish it when used as an event.
 */
package com.lorvatro.eatraf.utils

class NotificationEventBus {
}
