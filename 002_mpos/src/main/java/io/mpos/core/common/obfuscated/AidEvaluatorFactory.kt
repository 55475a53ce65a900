/*
 * Chooses how a transaction's AID list is evaluated: a constraint-based AidSelectionEvaluator when
 * the accessory behaviors include preferred AID selection and the payment details do not ask for
 * manual application selection, otherwise a pass-through evaluator.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.workflows.evaluator.AidEvaluator

class AidEvaluatorFactory(private val processingOptions: ProcessingOptionsContainer) {

    fun createAidEvaluator(transaction: BaseTransaction): AidEvaluator {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        return if (processingOptions.accessoryBehaviors.contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION)
            && !paymentDetails.manualApplicationSelection
        ) {
            // This branch requires aidConstraints to be set, because the !! throws when they are
            // null.
            AidSelectionEvaluator(
               processingOptions.aidConstraints!!
            )
        } else {
            PassThroughAidEvaluator()
        }
    }
}
