/*
 * Wraps CarVrFunction calls in typed Kotlin callbacks. Each public method sends string arguments
 * and turns the returned Result into a CallbackResult. On success the message is decoded with
 * Gson, or with kotlinx Json when asked; otherwise the message is kept as the error. The internal
 * call entry finds a function by class and method name and reports each result to an ICallback as
 * a status/message pair. Installed-app results pass through handleAppIcon before reaching any
 * caller.
 */
package com.htc.viveport.storeservice.storelib

import com.htc.viveport.Log
import com.htc.viveport.myGson
import com.htc.viveport.myJson
import com.htc.viveport.storeservice.storelib.adapter.ICallback
import com.htc.viveport.storeservice.storelib.data.AppData
import com.htc.viveport.storeservice.storelib.data.AppFilter
import com.htc.viveport.storeservice.storelib.data.AppSortedBy
import com.htc.viveport.storeservice.storelib.data.ServiceInfo
import com.htc.viveport.storeservice.storelib.data.UserProfile
import kotlinx.serialization.serializer

@Suppress("unused", "MemberVisibilityCanBePrivate")
object StoreAgency {
    private val TAG = StoreAgency::class.simpleName!!

    /**
     * Exactly one of data or errMsg is filled: data only when status is SUCCESS, errMsg only when
     * it is not.
     */
    data class CallbackResult<T>(
        val status: Status,
        val data: T?,
        val errMsg: String?
    )

    fun getServiceInfo(
        callback: ((CallbackResult<ServiceInfo>) -> Unit)
    ) = CarVrFunction.GetServiceInfo.call() {
        callback(
            callbackResultOf(this)
        )
    }


    fun isSignedIn(
        callback: (Boolean) -> Unit
    ) = CarVrFunction.IsSignedIn.call() {
        // Only the status is used, so the message of a failed check is dropped and the caller sees
        // just false.
        callback(status == Status.SUCCESS)
    }


    /**
     * The raw Result is handed straight to the caller with no decoding, unlike the other getters.
     */
    fun signIn(
        authCode: String,
        clientId: String,
        secretId: String,
        callback: ((Result) -> Unit)
    ) = CarVrFunction.SignIn.call(
        authCode, clientId, secretId, callback = callback
    )


    fun getUserProfile(
        callback: ((CallbackResult<UserProfile>) -> Unit)
    ) = CarVrFunction.GetUserProfile.call(
    ) {
        callback(
            callbackResultOf(this)
        )
    }

    /**
     * Enum names are sent as plain strings, so the defaults send "Title" and "All".
     */
    fun getUserApps(
        sortedBy: AppSortedBy = AppSortedBy.Title,
        appFilter: AppFilter = AppFilter.All,
        callback: ((CallbackResult<Array<AppData>>) -> Unit)
    ) = CarVrFunction.GetUserApps.call(
        sortedBy.name,
        appFilter.name
    ) {
        callback(
            callbackResultOf(this)
        )

    }


    // --------------------------------------------------------------------------------------------
    // Apps
    // --------------------------------------------------------------------------------------------



    fun getApps(
        sortedBy: AppSortedBy = AppSortedBy.Title,
        callback: ((CallbackResult<Array<AppData>>) -> Unit)
    ) = CarVrFunction.GetApps.call(
        sortedBy.name
    ) {
        callback(
            callbackResultOf(this)
        )
    }


    // --------------------------------------------------------------------------------------------
    // Installed Apps
    // --------------------------------------------------------------------------------------------


    fun getInstalledApps(
        sortedBy: AppSortedBy = AppSortedBy.Title,
        filter: AppFilter = AppFilter.Installed,
        callback: ((CallbackResult<Array<AppData>>) -> Unit)
    ) = getInstalledApps(sortedBy.name, filter.name, {
        callback(callbackResultOf(this))
    } )





    /**
     * Gson decoding is the default because no caller here passes useJson. For example, status
     * FAILED with message "x" gives data null and errMsg "x". A decoding failure is logged and
     * rethrown, so the exception escapes from inside the function's callback rather than becoming
     * a failed result.
     */
    private inline fun <reified T : Any> callbackResultOf(r: Result, useJson: Boolean = false) = CallbackResult<T>(
        status = r.status,
        data = when (r.status) {
            Status.SUCCESS -> try {
                when (useJson) {
                    true -> myJson.run { decodeFromString(serializersModule.serializer<T>(), r.message) }
                    else -> myGson.run { fromJson(r.message, T::class.java) }
                }
            } catch (e: Exception) {
                Log.e("Result.toJsonObj", "<${T::class}>[$e]($r)", 999)
                throw e
            }
            else -> null
        },
        errMsg = r.message.takeIf { r.status != Status.SUCCESS }
    )

    private fun invokeCallback(
        result: Result,
        callback: ICallback?
    ) {
        // The receiver gets a two-element array of the status name and the message. A null
        // callback drops the result silently.
        callback?.run { onReceive(arrayOf(result.status.toString(), result.message)) }
    }


    internal fun call(
        callback: ICallback?,
        funClassName: String,
        funName: String,
        vararg parameters: String?
    ) {
        val func = IFunction.valueOf(funClassName, funName)

        when (func) {
            // Installed apps are routed through the private overload so icons are preprocessed.
            // Fewer than two parameters, or a null one, throws here.
            CarVrFunction.GetInstalledApps -> {
                getInstalledApps(
                    sortedBy = parameters[0]!!, filter = parameters[1]!!
                ) { invokeCallback(this, callback) }
                return
            }
        }

        // Every other function gets the parameters forwarded unchanged.
        func.call(*parameters) { invokeCallback(this, callback) }
    }


    private fun getInstalledApps(
        sortedBy: String,
        filter: String,
        callback: Result.() -> Unit
    ) {
        CarVrFunction.GetInstalledApps.call(sortedBy, filter) {
            // The caller's callback is passed to handleAppIcon instead of being run directly.
            handleAppIcon(callback)          // Preprocess appIcon.
        }
    }


}
