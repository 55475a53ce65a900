/*
 * Slows mock operations in one of two ways. It sleeps for the configured short or long delay, or,
 * when breakpointsMode is on, it blocks at a Breakpoint until the shared Breakpoints instance
 * releases it. The no-argument variants pass null, so they can only be used while breakpointsMode
 * is off.
 */
package io.mpos.mock

import io.mpos.logger.logError
import io.mpos.shared.config.DelayConfig

class DefaultMockDelay(
    private val delayConfig: DelayConfig,
    private val breakpoints: Breakpoints,
) : MockDelay {

    override var breakpointsMode: Boolean = false

    override fun waitDelayShort(breakpoint: Breakpoint?) {
        when {
            breakpointsMode -> {
                // In breakpoints mode, check throws IllegalStateException on a null breakpoint,
                // which is what the no-argument overloads would trigger.
                check(breakpoint != null) { "This method should never be called without a " +
                        "breakpoint when in breakpoints mode. " }
                breakpoints.pauseAt(breakpoint)
            }
            else -> sleepThread(delayConfig.getMockDelayShort())
        }
    }

    override fun waitDelayLong(breakpoint: Breakpoint?) {
        when {
            breakpointsMode -> {
                check(breakpoint != null) { "This method should never be called without a " +
                        "breakpoint when in breakpoints mode. " }
                breakpoints.pauseAt(breakpoint)
            }
            else -> sleepThread(delayConfig.getMockDelayLong())
        }
    }

    override fun waitDelayShort() {
        waitDelayShort(null)
    }

    override fun waitDelayLong() {
        waitDelayLong(null)
    }

    private fun sleepThread(waitMs: Long) {
        // A configured delay of zero or less skips sleeping entirely.
        if (waitMs <= 0) {
            return
        }

        try {
            Thread.sleep(waitMs)
        } catch (e: InterruptedException) {
            logError("DefaultMockDelay", "Received interrupted exception", e)
            e.printStackTrace()
            // Restores the interrupt flag, which the exception cleared, before raising an
            // unchecked exception to callers.
            Thread.currentThread().interrupt()
            throw UnhandledThreadInterruptException()
        }
    }
}
