/*
 * Implements a Lazy that can be reset. Reads go through the current Wrap, whose lazy runs the
 * initializer once. invalidate swaps in a fresh Wrap, so the next read runs the initializer again.
 * Instances created with global=true join a shared list that invalidateGlobal resets all at once.
 */
package com.htc.viveport

import androidx.annotation.Keep

class LazyEx<T>(
    val logTag: String,
    global: Boolean = false,
    private var initializer: () -> T,
) : Lazy<T> {

    companion object {
        private val instancesGlobal = mutableListOf<LazyEx<*>>()

        @Keep
        fun registerGlobal(x: LazyEx<*>) = synchronized(instancesGlobal) { instancesGlobal.add(x) }

        @Keep
        fun invalidateGlobal() = synchronized(instancesGlobal) { for (i in instancesGlobal) i.invalidate() }
    }

    override val value: T
        get() {
            return wrap.lazy.value
        }

    override fun isInitialized(): Boolean {
        return wrap.lazy.isInitialized()
    }

    override fun toString(): String {
        return wrap.lazy.toString()
    }

    private val tag = this::class.java.simpleName

    @Volatile
    private var wrap = Wrap<T>()

    init {
        if (global) registerGlobal(this)
    }

    /**
     * An instance that was never read stays as it is, and only a warning is logged.
     */
    fun invalidate() {
        if (wrap.lazy.isInitialized()) {
            wrap.lazy.value.toString().takeLast(16)
            wrap = Wrap()
        } else {
            Log.w(tag, "ignore invalidate <${logTag}>")
        }
    }

    /**
     * It is an inner class so each new Wrap captures the enclosing initializer.
     */
    private inner class Wrap<T> {
        val lazy = lazy(initializer)
    }
}
