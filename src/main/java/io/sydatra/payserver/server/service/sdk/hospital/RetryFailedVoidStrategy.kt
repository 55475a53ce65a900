package io.sydatra.payserver.server.service.sdk.hospital

import io.mpos.errors.MposError

/**
 * Decides whether a failed void is attempted again and how long to wait first.
 */
interface RetryFailedVoidStrategy {
    /**
     * @return true, if we should retry a failed void. Should guard to not infinitely retry voids
     */
    fun shouldRetry(toVoid: TransactionToVoid, mposError: MposError): Boolean

    /**
     * @param attempt the number of attempts for this void
     * @return the millis to wait before next retry
     */
    fun voidInterval(attempt: Int): Long
}
