/*
 * Hands a single value between threads: setting result counts down a one-shot latch. await blocks
 * for at most 16 seconds, logs a timeout, and then returns either way.
 */
package com.htc.viveport

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CallbackResult<T> {
    var result: T? = null
        set(value) {
            Log.d(javaClass.simpleName, "set: ${value}", 99)
            field = value
            latch.countDown()
        }
    private val latch = CountDownLatch(1)

    fun await() {
        if (!latch.await(16, TimeUnit.SECONDS)) {
            Log.e(javaClass.simpleName, "latch.await Timeout!!!")
        }
    }
}
