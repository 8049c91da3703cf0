/*
 * Names the event kinds: app status changes and account changes.
 */
package com.htc.viveport.storeservice.storelib

enum class EventType {
    AppStatusChange,
    AccountChange,
}
