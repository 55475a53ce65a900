/*
 * Makes one thread wait until another releases it: pauseAt blocks on a shared lock and condition
 * until its breakpoint appears in the released set, and continueBreakpoints adds breakpoints to
 * that set and wakes every waiter. A released breakpoint is never removed, so later pauses at it
 * return at once.
 */
package io.mpos.mock

import io.mpos.logger.logD
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

private const val TAG = "Breakpoints"

class Breakpoints {

    private val lock: Lock = ReentrantLock()
    private val breakpointCondition: Condition
    private val skipBreakpoints = mutableSetOf<Breakpoint>()

    init {
        breakpointCondition = lock.newCondition()
    }


    fun pauseAt(breakpoint: Breakpoint) = lock.withLock {
        logDebug(TAG, "Pausing at $breakpoint")
        while (!skipBreakpoints.contains(breakpoint)) {
            // await returns false after 5 seconds without a signal; the loop only logs this and
            // waits again, so the pause ends only after a release.
            val isAwaitedOrTimedOut = breakpointCondition.await(5000, TimeUnit.MILLISECONDS)
            if (!isAwaitedOrTimedOut) {
                logError(TAG, "Waiting time elapsed for $breakpoint")
            }
        }
        logD("Continuing $breakpoint")
    }

    fun continueBreakpoints(vararg breakpoints: Breakpoint) = lock.withLock {
        logDebug(TAG, "Skipping ${breakpoints.joinToString()}")
        skipBreakpoints.addAll(breakpoints)
        breakpointCondition.signalAll()
    }
}
