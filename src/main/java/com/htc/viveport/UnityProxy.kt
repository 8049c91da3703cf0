/*
 * Reaches the Unity player through reflection, so the code runs whether or not Unity is on the
 * classpath. The class, current activity and send method are each resolved once, lazily. Each
 * failure is logged and cached as null. sendMessage depends on that chain and never throws;
 * failures are only logged.
 */
package com.htc.viveport

import android.app.Activity
import java.lang.reflect.Method

/**
 * Unity game engine 的相關設定或操作
 */
object UnityProxy {

    private val TAG = javaClass.simpleName

    /**
     * When Unity is absent this is null and stays null for the process, because lazy does not
     * retry.
     */
    val unityPlayerClass: Class<*>? by lazy {
        kotlin
            .runCatching {
                Log.i(TAG, "lazy UnityPlayerClass")
                Class.forName("com.unity3d.player.UnityPlayer")
            }
            .onFailure {
                Log.w(TAG, "getUnityPlayerClass Failure: $it")
            }
            .getOrNull()
    }

    val currentActivity: Activity? by lazy {
        kotlin
            .runCatching {
                Log.i(TAG, "lazy currentActivity")
                // The field is static, so it is read with a null receiver. A value that is not an
                // Activity becomes null.
                unityPlayerClass?.getField("currentActivity")?.get(null) as? Activity
            }
            .onFailure {
                Log.w(TAG, "cannot getCurrentActivity: $it")
            }
            .getOrNull()
    }

    val unitySendMessageMethod: Method? by lazy {
        runCatching {
            Log.i(TAG, "lazy UnitySendMessageMethod")
            // If the class is missing, !! throws inside runCatching, so the failure is logged as
            // an error and the result is null.
            unityPlayerClass!!.getMethod(
                "UnitySendMessage",
                String::class.java,
                String::class.java,
                String::class.java,
            ).also { method ->
                Log.d(TAG, "getUnitySendMessageMethod = $method")
            }
        }
            .onFailure {
                Log.e(TAG, "UnitySendMessage getMethod Error: $it")
            }
            .getOrNull()
    }

    fun sendMessage(gameObj: String?, method: String?, params: String) {
        Log.i(TAG, "UnitySendMessage: $params")

        // Blank targets are rejected before any reflection.
        if (gameObj.isNullOrBlank() || method.isNullOrBlank()) {
            Log.w(TAG, "UnitySendMessage invoke Error: $gameObj : $method : $params")
            return
        }

        runCatching {
            // The method is static, so it is invoked with null as the receiver.
            unitySendMessageMethod!!.invoke(null, gameObj, method, params)
        }.onFailure {
            Log.e(TAG, "UnitySendMessage invoke Error: $params : $it")
        }
    }
}
