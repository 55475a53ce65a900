/*
 * Carries one transaction to void: its identifier, provider options, a monotonic creation mark
 * that RetryFailedVoids measures age against, and a reason that starts as NONE.
 */
package io.sydatra.payserver.server.service.sdk.hospital

import io.mpos.provider.ProviderOptions
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlin.time.TimeSource

class TransactionToVoid(
    val transactionId: String,
    val providerOptions: ProviderOptions,
) {
    val creationTime: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow()
    var voidReason: TransactionStatusDetailsCodes = TransactionStatusDetailsCodes.NONE
}
