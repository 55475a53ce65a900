/*
 * Provides the StartableWorkflow for the injected transaction by mapping its type, and for charges
 * its workflow type, to one of three injected workflow providers.
 */
package io.mpos.core.common.obfuscated

import dagger.Module
import dagger.Provides
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import javax.inject.Provider

@Module
class WorkflowModule {

    @Provides
    fun selectWorkflow(
        paymentWorkflowForCharge: Provider<OfflineChargeWorkflowSelector>,
        giftCardTransactionWorkflow: Provider<GiftCardTransactionWorkflow>,
        paymentWorkflowForRefund: Provider<RefundWorkflowSelector>,
        transaction: DefaultTransaction
    ): StartableWorkflow {
        val workflow = when (transaction.type) {
            TransactionType.CHARGE -> {
                // A CHARGE uses the gift-card workflow only when its workflow type is GIFT_CARD;
                // every other charge uses the charge selector.
                if (transaction.workflow == TransactionWorkflowType.GIFT_CARD) {
                    giftCardTransactionWorkflow
                } else {
                    paymentWorkflowForCharge
                }
            }
            TransactionType.PREAUTHORIZE -> paymentWorkflowForCharge
            TransactionType.REFUND -> paymentWorkflowForRefund
            TransactionType.VERIFICATION -> paymentWorkflowForCharge
            TransactionType.ACTIVATION,
            TransactionType.BALANCE_INQUIRY,
            TransactionType.CASHOUT -> {
                giftCardTransactionWorkflow
            }
            else -> error("")
        }

        // get() is called only on the selected provider, so the other two are never asked for an
        // instance.
        return workflow.get()
    }
}
