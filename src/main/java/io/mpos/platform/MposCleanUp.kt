/*
 * Keeps a process-wide set of callbacks to run when the Android app is killed; callCallbacks runs
 * each one once and then empties the set. All three operations lock on the object, so registering
 * or removing a callback never interleaves with a run, and adding the same callback twice returns
 * false.
 */
package io.mpos.platform

import io.mpos.logger.logWarn

/**
 * Utility to hook into when the Android app has been killed.
 * Registered callbacks are invoked once by [callCallbacks] and then removed.
 */
object MposCleanUp {
    private val TAG = MposCleanUp::class.java.simpleName

    private val appKilledCallbacks = mutableSetOf<AppKilledCallback>()

    @JvmStatic
    fun addAndroidAppKilledCallback(callback: AppKilledCallback): Boolean {
        return synchronized(this) {
            appKilledCallbacks.add(callback)
        }
    }

    @JvmStatic
    fun removeAndroidAppKilledCallback(callback: AppKilledCallback): Boolean {
        return synchronized(this) {
            appKilledCallbacks.remove(callback)
        }
    }

    fun callCallbacks() {
        synchronized(this) {
            // Iterates over a copy, so a callback that removes itself on the same thread (the lock
            // is reentrant) does not break the loop; a callback that throws is logged and the rest
            // still run.
            appKilledCallbacks.toList().forEach {
                try {
                    it.onAppKilled()
                } catch (t: Throwable) {
                    logWarn(TAG, "Exception is thrown during app kill", t)
                }
            }
            appKilledCallbacks.clear()
        }
    }

    interface AppKilledCallback {
        fun onAppKilled()
    }
}
