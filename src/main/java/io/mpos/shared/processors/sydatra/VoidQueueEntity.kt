/*
 * Immutable record of a transaction queued for voiding, with its merchant, void reason, start
 * timestamp and provider mode.
 */
package io.mpos.shared.processors.sydatra

import io.mpos.provider.ProviderMode

data class VoidQueueEntity(val transactionId: String,
                           val merchantId: String,
                           val reason: VoidQueue.VoidReason,
                           val startTimestamp: Long,
                           val providerMode: ProviderMode)
