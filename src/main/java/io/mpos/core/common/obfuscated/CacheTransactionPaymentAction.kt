/*
 * Builds the verification details a transaction needs for online authorization, caches them under
 * transactionId and then requests that authorization through an event.
 * UpdateTransactionPaymentDataAction later reads this same cache entry back.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.DefaultTransaction

internal class CacheTransactionPaymentAction(
    private val transaction: DefaultTransaction,
    private val accessoryCoordinator: AccessoryCoordinator,
    private val transactionId: String,
    private val accessoryId: String
) {
    suspend fun run() {
        val source = PaymentSourceMapper.toInternalSource(transaction.paymentDetails?.source)
        // The casts require paymentDetails to be a DefaultPaymentDetails; any other type throws,
        // and so does null, even though the source lookup above accepts a null.
        val data = (transaction.paymentDetails as DefaultPaymentDetails).data
        val customerVerification = (transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed.toString()
        val scheme = transaction.paymentDetails.scheme.toString()
        val details = PaymentVerificationDetails(transactionId, scheme, customerVerification, source, data)
        // The cache write comes before the event, so the entry already exists when anything reacts
        // to PerformOnlineAuthorization.
        accessoryCoordinator.transactionCache.putSafe(transactionId, details)
        accessoryCoordinator.sendEvent(AccessoryEvent.CardEvent.PerformOnlineAuthorization(accessoryId, transactionId, source))
    }
}
