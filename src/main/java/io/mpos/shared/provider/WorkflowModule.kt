/*
 * Chooses which StartableWorkflow Dagger injects for a DefaultTransaction, based on the
 * transaction's type and, for charges, its workflow type. Each candidate arrives as a Provider, so
 * the when only picks one, and the trailing get() builds just that workflow.
 */
package io.mpos.shared.provider

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow
import io.mpos.core.common.obfuscated.OfflineChargeWorkflowSelector
import io.mpos.core.common.obfuscated.RefundWorkflowSelector
import io.mpos.core.common.obfuscated.StartableWorkflow
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import javax.inject.Provider

@Module
class WorkflowModule {

    @Provides
    fun providePaymentWorkflow(
        paymentWorkflowForCharge: Provider<OfflineChargeWorkflowSelector>,
        giftCardTransactionWorkflow: Provider<GiftCardTransactionWorkflow>,
        paymentWorkflowForRefund: Provider<RefundWorkflowSelector>,
        transaction: DefaultTransaction
    ): StartableWorkflow {
        return when (transaction.type) {
            // A CHARGE whose workflow is GIFT_CARD uses the gift card workflow, and any other
            // CHARGE goes to the offline charge selector.
            TransactionType.CHARGE ->
                if (transaction.workflow == TransactionWorkflowType.GIFT_CARD)
                    giftCardTransactionWorkflow
                else
                    paymentWorkflowForCharge

            TransactionType.PREAUTHORIZE,
            TransactionType.VERIFICATION -> paymentWorkflowForCharge

            TransactionType.REFUND -> paymentWorkflowForRefund

            // These are gift-card-only types. A type not listed here reaches error, which throws
            // IllegalStateException before any Provider's get() runs.
            TransactionType.ACTIVATION,
            TransactionType.BALANCE_INQUIRY,
            TransactionType.CASHOUT -> giftCardTransactionWorkflow
            else -> error("")
        }.get()
    }
}
