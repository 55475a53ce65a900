/*
 * Chooses the workflow that runs a transaction from its type and, for charges, its workflow type.
 * The candidates arrive as javax.inject.Provider wrappers, so only the chosen workflow is created,
 * by the get() call at the end.
 */
package io.mpos.shared.provider

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.StartableWorkflowInteraction
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow
import io.mpos.core.common.obfuscated.PaymentWorkflowSelector
import io.mpos.core.common.obfuscated.RefundWorkflowSelector
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import javax.inject.Provider

@Module
class WorkflowModule {

    @Provides
    fun providePaymentWorkflow(paymentWorkflowForCharge: Provider<PaymentWorkflowSelector>,
                               giftCardTransactionWorkflow:Provider<GiftCardTransactionWorkflow>,
                               paymentWorkflowForRefund: Provider<RefundWorkflowSelector>,
                               transaction: DefaultTransaction): StartableWorkflowInteraction {
        // Example: a CHARGE with the GIFT_CARD workflow gets the gift card workflow, while any
        // other CHARGE gets the charge selector. PREAUTHORIZE and VERIFICATION reuse the charge
        // selector, and ACTIVATION, BALANCE_INQUIRY and CASHOUT go to the gift card workflow. Any
        // other type throws IllegalStateException with an empty message.
        val startableWorkflowInteractionProvider = when(transaction.type) {
            TransactionType.CHARGE -> if (transaction.workflow == TransactionWorkflowType.GIFT_CARD ) {
                                            giftCardTransactionWorkflow
                                        } else {
                                            paymentWorkflowForCharge
                                        }
            TransactionType.PREAUTHORIZE, TransactionType.VERIFICATION -> paymentWorkflowForCharge
            TransactionType.REFUND -> paymentWorkflowForRefund
            TransactionType.ACTIVATION, TransactionType.BALANCE_INQUIRY, TransactionType.CASHOUT -> giftCardTransactionWorkflow
            else -> throw IllegalStateException("")
        }
        // The selected workflow is only instantiated here, so unselected workflows are never
        // built.
        return startableWorkflowInteractionProvider.get()
    }
}
