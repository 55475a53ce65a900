/*
 * Updates a transaction's cached verification details with its latest payment data, then reports
 * the card as approved.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.DefaultTransaction

internal class UpdateTransactionPaymentDataAction(
    private val accessoryCoordinator: AccessoryCoordinator,
    private val transactionId: String,
    private val transaction: DefaultTransaction,
    private val accessoryId: String
) {
    suspend fun run() {
        // Needs a PaymentVerificationDetails already cached for this transactionId; a missing
        // entry throws.
        val details = accessoryCoordinator.transactionCache.getSafe(transactionId)!!
        // Requires paymentDetails to be a DefaultPaymentDetails; any other type or null throws
        // here.
        val data = (transaction.paymentDetails as DefaultPaymentDetails).data
        // copy keeps every other field as it was first cached and replaces only allData.
        val updatedDetails = details.copy(allData = data)
        // Writing under the same transactionId replaces the earlier entry before Approved is sent.
        accessoryCoordinator.transactionCache.putSafe(transactionId, updatedDetails)
        accessoryCoordinator.sendEvent(AccessoryEvent.CardEvent.Approved(accessoryId, transactionId))
    }
}
