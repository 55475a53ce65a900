package io.mpos.shared.accessories.modules

import io.mpos.platform.logging.kLog

/**
 * Pin input progress reporter implementation to fall back when no appropriate PINPad is available,
 * for example for accessories (i.e. Miura Shuttle) who handle the UX on their end.
 */
object NoopPinInputProgressReporter : PinInputProgressReporter {

    const val TAG = "NoopPinInputProgressReporter"

    /**
     * Each event only writes a debug log line; no state changes and nothing is forwarded.
     */
    override fun started() {
        kLog.debug(TAG, "Pin entry started event ignored.")
    }

    override fun success() {
        kLog.debug(TAG, "Pin entry success event ignored")
    }

    override fun failed() {
        kLog.debug(TAG, "Pin entry failure event ignored")
    }

    override fun cancelled() {
        kLog.debug(TAG, "Pin entry canceled event ignored")

    }

    override fun progress() {
        kLog.debug(TAG, "Pin entry progress event ignored")
    }

    override fun timeout() {
        // Timeouts are likewise only logged, never forwarded.
        kLog.debug(TAG, "Pin entry progress timeout")
    }
}
