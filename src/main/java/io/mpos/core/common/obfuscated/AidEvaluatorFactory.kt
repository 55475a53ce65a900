/*
 * Chooses how a transaction's AID list is evaluated: with constraints when preferred AID selection
 * is configured, otherwise passed through unchanged.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.workflows.evaluator.AidEvaluator
import io.mpos.transactions.Transaction

class AidEvaluatorFactory(
    private val processingOptionsContainer: ProcessingOptionsContainer,
) {

    fun createEvaluator(
        transaction: Transaction,
    ): AidEvaluator {
        // Throws if paymentDetails is not a DefaultPaymentDetails.
        val transactionPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        // Manual selection wins: if PREFERRED_AID_SELECTION is set and manualApplicationSelection
        // is true, PassThroughAidEvaluator is returned.
        return if (processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION) && !transactionPaymentDetails.manualApplicationSelection) {
            AidApplicationEvaluator(processingOptionsContainer.aidConstraints)
        }else {
            PassThroughAidEvaluator()
        }
    }
}
