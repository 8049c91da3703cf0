/*
 * Receives store events through the IStoreEventReceiver binder stub and forwards them to optional
 * callbacks on the main thread. Every event first goes raw to onReceiveEvent, then is dispatched
 * by event type name: AppStatusChange expects an app id in messages[0] and a JSON AppStatus in
 * messages[1], and AccountChange expects an account id in messages[0]. onReceive and the callback
 * accessors synchronize on the same object, so replacing a callback never interleaves with
 * dispatch.
 */
package com.htc.viveport.storeservice.storelib

import com.htc.viveport.Log
import com.htc.viveport.mainHandler
import com.htc.viveport.methodName
import com.htc.viveport.myJson
import com.htc.viveport.storeservice.storelib.data.AppDataId
import com.htc.viveport.storeservice.storelib.data.AppStatus
import kotlinx.serialization.decodeFromString

object StoreEventReceiver : IStoreEventReceiver.Stub() {
    internal val tag = javaClass.simpleName

    @Synchronized
    override fun onReceive(eventType: String, messages: Array<String>) {
        Log.d(
            tag,
            "onReceive($eventType, ${messages.joinToString()})"
        )
        // Unknown event names (valueOf throws), missing array entries or bad JSON are caught and
        // logged, so a malformed event never propagates to the caller; the raw callback has
        // already been posted by then.
        runCatching {
            onReceiveEvent?.also { cb ->
                mainHandler.post { cb(eventType, messages) }
            }
            when (EventType.valueOf(eventType)) {
                EventType.AppStatusChange -> {
                    onAppStatusChange?.also { cb ->
                        myJson.decodeFromString<AppStatus>(messages[1]).also { obj ->
                            mainHandler.post { cb(AppDataId.toAppDataId(messages[0]), obj) }
                        }
                    }
                }
                EventType.AccountChange -> {
                    onAccountChange?.also { cb ->
                        mainHandler.post { cb(messages[0]) }
                    }
                }
            }
        }.onFailure { e ->
            Log.e(
                tag,
                "$methodName($eventType)->$e"
            )
        }
    }

    @get:Synchronized
    @set:Synchronized
    var onReceiveEvent: ((eventType: String, messages: Array<String>) -> Unit)? = null
        set(value) {
            // Logs the hex hash of each new callback; null logs as 0.
            Log.w(tag, "$methodName(${value.hashCode().toString(16)})")
            field = value
        }

    /**
     * Fire on the AppStatusChange event.
     */
    @get:Synchronized
    @set:Synchronized
    var onAppStatusChange: ((id: AppDataId, obj: AppStatus) -> Unit)? = null
        set(value) {
            Log.w(tag, "$methodName(${value.hashCode().toString(16)})")
            field = value
        }

    /**
     * Fire on the AccountChange event.
     */
    @get:Synchronized
    @set:Synchronized
    var onAccountChange: ((userAccountId: String) -> Unit)? = null
        set(value) {
            Log.w(tag, "$methodName(${value.hashCode().toString(16)})")
            field = value
        }
}
