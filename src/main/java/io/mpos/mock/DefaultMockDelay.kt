/*
 * Makes mock steps wait in one of two ways. With breakpointsMode off, it sleeps for the configured
 * short or long delay. With it on, it blocks at the given breakpoint in the shared Breakpoints
 * until another thread releases it. The overloads without a breakpoint pass null, so calling them
 * in breakpoints mode fails.
 */
package io.mpos.mock

import io.mpos.logger.logError
import io.mpos.shared.config.DelayConfig

private const val TAG = "DefaultMockDelay"

class DefaultMockDelay(private val delayConfig: DelayConfig,
                       private val breakpoints: Breakpoints) : MockDelay {

    override var breakpointsMode: Boolean = false

    override fun waitDelayShort(breakpoint: Breakpoint?) {
        if (breakpointsMode) {
            // checkNotNull throws IllegalStateException with this message when the breakpoint is
            // null.
            checkNotNull(breakpoint) { "This method should never be called without a breakpoint when in breakpoints mode. " }

            breakpoints.pauseAt(breakpoint)

        } else {
            sleepThread(delayConfig.mockDelayShort)
        }
    }

    override fun waitDelayLong(breakpoint: Breakpoint?) {
        if (breakpointsMode) {
            checkNotNull(breakpoint) { "This method should never be called without a breakpoint when in breakpoints mode. " }

            breakpoints.pauseAt(breakpoint)

        } else {
            sleepThread(delayConfig.mockDelayLong)
        }
    }

    override fun waitDelayShort() {
        waitDelayShort(null)
    }

    override fun waitDelayLong() {
        waitDelayLong(null)
    }

    private fun sleepThread(waitMs: Long) {
        // A zero or negative configured delay means no wait at all.
        if (waitMs <= 0) return
        try {
            Thread.sleep(waitMs)
        } catch (e: InterruptedException) {
            logError(TAG, "Received interrupted exception", e)
            e.printStackTrace()
            // Thread.sleep clears the interrupt flag when it throws, so it is set again before
            // throwing; code further up still sees the thread as interrupted.
            Thread.currentThread().interrupt()
            throw UnhandledThreadInterruptException()
        }
    }

}
