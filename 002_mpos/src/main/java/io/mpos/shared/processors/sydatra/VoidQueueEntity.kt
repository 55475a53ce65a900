/*
 * One queued void: its transaction, merchant, reason, start time and provider mode.
 */
package io.mpos.shared.processors.sydatra

import io.mpos.provider.ProviderMode

data class VoidQueueEntity(
    val transactionId: String,
    val merchantId: String,
    val reason: VoidQueue.VoidReason,
    val startTimestamp: Long,
    val providerMode: ProviderMode
)
