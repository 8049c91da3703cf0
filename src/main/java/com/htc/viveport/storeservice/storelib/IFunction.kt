/*
 * Common contract for the function enums: each constant calls itself through StoreAgent.call and
 * exposes its name and timeout.
 */
package com.htc.viveport.storeservice.storelib

interface IFunction {
    fun call(vararg parameters: String?, callback: (Result.() -> Unit)? = null) =
        StoreAgent.call(this, *parameters, callback = callback)

    /**
     * Adapts a two-argument callback that gets the Result first and the calling function second,
     * so one handler can serve several functions.
     */
    fun callIt(parameters: Array<String>, callback: ((Result, IFunction) -> Unit)? = null) =
        StoreAgent.call(this, *parameters) { callback?.invoke(this, this@IFunction) }
    /**
     * Casts to Enum, so an implementer that is not an enum fails with ClassCastException.
     */
    val funName: String
        get() = (this as Enum<*>).name

    companion object {
        fun valueOf(className: String, name: String): IFunction = valueOfFunction(className, name)
    }

    val timeout: Int
}
