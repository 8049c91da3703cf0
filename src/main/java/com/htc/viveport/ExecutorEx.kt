/*
 * Runs tasks on a pool that keeps no idle core threads, grows up to 8888 threads and retires idle
 * ones after 30 seconds.
 */
package com.htc.viveport

import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * With a SynchronousQueue each task needs a free or new thread at once, or it is rejected.
 */
class ExecutorEx : ThreadPoolExecutor(0, 8888, 30L, TimeUnit.SECONDS, SynchronousQueue()) {
    override fun afterExecute(r: Runnable, t: Throwable?) {
        var error = t
        super.afterExecute(r, t)
        // Tasks passed to submit() keep their exception inside the Future, so get() is called to
        // bring it out for logging.
        if (error == null && r is Future<*>) {
            try {
                if (r.isDone) {
                    r.get()
                }
            } catch (e: Exception) {
                error = e
            }
        }
        if (error != null) {
            Log.e("Util", "afterExecute: ${r}->${error}")
        }
    }
}
