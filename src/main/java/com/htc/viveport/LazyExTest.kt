/*
 * Exercises LazyEx: each run of the initializer bumps i, so on the first call run prints bar0,
 * bar0, bar1, bar1, bar2.
 */
package com.htc.viveport

import androidx.annotation.Keep

object LazyExTest {
    var i = 0
    private val fooDelegate = LazyEx("fooDelegate", false) { "bar" + i++ }
    private val foo by fooDelegate

    @Keep
    fun run() {
        // fooDelegate is not global, so this has no effect on it.
        LazyEx.invalidateGlobal()
        println(foo)
        with(fooDelegate) {
            println(value)
            invalidate()
            println(foo)
            println(value)
            invalidate()
            println(value)
        }
    }
}
