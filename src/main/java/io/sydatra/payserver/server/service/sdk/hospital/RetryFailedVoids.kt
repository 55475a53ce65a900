package io.sydatra.payserver.server.service.sdk.hospital

import io.mpos.errors.MposError
import kotlin.time.Duration.Companion.minutes

class RetryFailedVoids : RetryFailedVoidStrategy {

    companion object {
        private val TIME_LIMIT = 15.minutes
    }

    override fun shouldRetry(toVoid: TransactionToVoid, mposError: MposError): Boolean {
        val elapsedTime = toVoid.creationTime.elapsedNow()
        // Time limit only: the error is ignored, and retries stop once 15 minutes have passed
        // since the TransactionToVoid was created.
        return elapsedTime <= TIME_LIMIT
    }

    /**
     * Attempt 0 waits 30 s, attempt 1 waits 60 s, and attempt 3 waits 120 s.
     */
    override fun voidInterval(attempt: Int): Long {
        // Wait starts at 30 seconds and grows by another 30 seconds with each attempt
        return 30_000L + 30_000L * attempt
    }

}
