/*
 * Lets threads block at a Breakpoint until another thread releases it. The only shared state is
 * the set of released breakpoints, which is guarded by one lock and its condition.
 */
package io.mpos.mock

import io.mpos.logger.logD
import io.mpos.logger.logError
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

private const val TAG = "Breakpoints"
private const val BREAKPOINT_TIMEOUT = 5000L

class Breakpoints {

    private val lock: Lock = ReentrantLock()
    private val breakpointCondition: Condition = lock.newCondition()

    private val skipBreakpoints = mutableSetOf<Breakpoint>()

    fun pauseAt(breakpoint: Breakpoint) = lock.withLock {
        logD(TAG, "Pausing at $breakpoint")
        // Loops instead of waiting once because signalAll wakes every waiter and spurious wakeups
        // can happen; only membership in the set ends the wait.
        while(!skipBreakpoints.contains(breakpoint)) {
            // A timeout only logs and then waits again, so the thread stays blocked until the
            // breakpoint is released.
            if(!breakpointCondition.await(BREAKPOINT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                logError(TAG, "Waiting time elapsed for $breakpoint")
            }
        }
        logD("Continuing $breakpoint")
    }

    fun continueBreakpoints(vararg breakpoints: Breakpoint) = lock.withLock {
        logD(TAG, "Skipping ${breakpoints.joinToString()}")
        // Released breakpoints are never removed, so later pauseAt calls for them return at once.
        skipBreakpoints.addAll(breakpoints)
        breakpointCondition.signalAll()
    }

}
