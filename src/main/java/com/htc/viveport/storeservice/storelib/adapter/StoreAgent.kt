/*
 * Thin top-level wrappers that pass store calls, event registration and app-icon work to
 * StoreAgency, StoreEventReceiver and AppIconUtil.
 */
package com.htc.viveport.storeservice.storelib.adapter

import com.htc.viveport.AppIconUtil
import com.htc.viveport.storeservice.storelib.StoreAgency
import com.htc.viveport.storeservice.storelib.StoreEventReceiver

fun call(callback: ICallback?, funClassName: String, funName: String, vararg parameters: String) {
    StoreAgency.call(callback, funClassName, funName, *parameters)
}

// Forwards store events to the callback as [eventType, messages...]
fun setStoreEventReceiver(callback: ICallback?) {
    // A null callback sets onReceiveEvent to null; otherwise messages ["a","b"] with event type
    // "t" reach onReceive as ["t","a","b"].
    StoreEventReceiver.onReceiveEvent = callback?.let { cb ->
        { eventType: String, messages: Array<String> ->
            cb.onReceive(arrayOf(eventType, *messages))
        }
    }
}

fun getAppIconPath(packageName: String): String {
    return AppIconUtil.getIconPath(packageName)
}

fun clearExpiredAppIcon() {
    AppIconUtil.clearExpired()
}
