/*
 * Aborts card processing on the transaction's payment accessory and ends the flow with the result.
 * The fragment completes when the accessory confirms the abort, and fails with the accessory's
 * error otherwise.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;

public class CardProcessingAbortFragment extends AbstractTransactionFlow {

    public CardProcessingAbortFragment(DefaultTransaction transaction, AbstractPaymentWorkflow paymentWorkflow, FragmentListener fragmentListener, Profiler profiler) {
        super(transaction, paymentWorkflow, fragmentListener, profiler);
    }

    @Override
    public void abort() {
        abortCardProcessing();
    }

    /**
     * Returns at once when the inherited continueOrAbort is already ABORT, so no abort is sent to
     * the accessory and neither complete nor fail is called.
     */
    private void abortCardProcessing() {
        if (continueOrAbort == ContinueOrAbort.ABORT) {
            return;
        }
        // The transaction's accessory must be a PaymentAccessory, or this cast throws.
        PaymentAccessory accessory = (PaymentAccessory) transaction.getAccessory();

        accessory.getCardProcessingModule().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
            @Override
            public void success(PaymentAccessory pa, BaseTransaction baseTransaction) {
                complete();
            }

            @Override
            public void failure(PaymentAccessory pa, BaseTransaction baseTransaction, MposError error) {
                fail(error);
            }
        });
    }
}
