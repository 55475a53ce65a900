/*
 * Contract for scheduling a transaction void with a reason, and for registering provider options.
 */
package io.mpos.shared.processors.sydatra

import io.mpos.provider.ProviderOptions

public interface VoidQueue {

    public suspend fun scheduleVoid(transactionId: String, voidReason: VoidReason, providerOptions: ProviderOptions): Boolean

    public fun addProviderOptions(providerOptions: ProviderOptions)

    /**
     * SqliteVoidQueueStorage persists these by name, so renaming a constant breaks reading saved
     * entries.
     */
    public enum class VoidReason {
        INCONCLUSIVE_STATUS,
        ERROR_STATUS,
        LOGOUT,
        MERCHANT_ABORTED
    }

}
