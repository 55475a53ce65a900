/*
 * Schedules a void of a transaction for one of the listed reasons and reports the outcome as a
 * Boolean.
 */
package io.mpos.shared.processors.sydatra

interface VoidQueue {
    enum class VoidReason {
        INCONCLUSIVE_STATUS,
        ERROR_STATUS,
        LOGOUT,
        MERCHANT_ABORTED,
    }

    suspend fun scheduleVoid(transactionId: String, voidReason: VoidReason): Boolean
}
