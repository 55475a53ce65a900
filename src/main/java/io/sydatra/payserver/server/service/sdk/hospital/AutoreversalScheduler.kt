/*
 * Lifecycle hooks that let an implementation track transactions and decide which to reverse on
 * completion or after a hard reset of an SDK provider.
 */
package io.sydatra.payserver.server.service.sdk.hospital

import io.mpos.provider.ProviderOptions
import io.mpos.transactions.Transaction
import io.sydatra.payserver.server.service.sdk.SdkProvider

interface AutoreversalScheduler {
    fun transactionRegistered(
        transactionIdentifier: String, providerOptions: ProviderOptions, sdkProvider: SdkProvider
    )

    fun transactionCompleted(transaction: Transaction?): Transaction?

    fun hardResetTriggered(sdkProvider: SdkProvider)
    fun transactionStatusUpdated(transaction: Transaction?)
}
