/*
 * Chooses, by the injected transaction's type, which workflow Dagger supplies as the
 * StartableWorkflowInteraction. Because the parameters are Providers, get() is called only on the
 * one chosen, and gift-card types, refunds and payment types each map to their own workflow or
 * selector.
 */
package io.mpos.core.common.obfuscated

import dagger.Module
import dagger.Provides
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import javax.inject.Provider

@Module
class TransactionProviderModule {
    @Provides
    fun provideTransactionProcessor(
        paymentTransactionSelector: Provider<PaymentWorkflowSelector>,
        giftCardTransactionWorkflow: Provider<GiftCardTransactionWorkflow>,
        refundTransactionWorkflowSelector: Provider<RefundWorkflowSelector>,
        transaction: DefaultTransaction
    ): StartableWorkflowInteraction {
        return when (transaction.type) {
            TransactionType.ACTIVATION,
            TransactionType.BALANCE_INQUIRY,
            TransactionType.CASHOUT -> giftCardTransactionWorkflow.get()
            // Charges split on workflow: GIFT_CARD uses the gift-card provider, and any other
            // workflow uses the payment selector.
            TransactionType.CHARGE -> if (transaction.workflow == TransactionWorkflowType.GIFT_CARD) {
                giftCardTransactionWorkflow
            } else {
                paymentTransactionSelector
            }.get()
            TransactionType.VERIFICATION -> paymentTransactionSelector.get()
            TransactionType.PREAUTHORIZE -> paymentTransactionSelector.get()
            TransactionType.REFUND -> refundTransactionWorkflowSelector.get()
            else -> error("")
        }
    }
}
