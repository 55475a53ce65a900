/*
 * Aborts the transaction on its own accessory's card-processing module. The module's result is
 * reported through WorkflowFragment's notifySuccess or notifyFailure, and start runs this
 * immediately.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

/**
 * The workflow for aborting a transaction.
 */
public class TransactionAbortWorkflow extends WorkflowFragment  {

    public TransactionAbortWorkflow(DefaultTransaction transaction, AbstractPaymentWorkflow workflow,
                                     DefaultTransactionListener listener, Profiler profiler) {
        super(transaction, workflow, listener, profiler);
    }

    @Override
    public void start() {
        abortTransaction();
    }

    private void abortTransaction() {
        // When processingState is already StepStatus.ABORT, it returns without calling the
        // accessory and without notifying success or failure.
        if (processingState == StepStatus.ABORT) {
            return;
        }

        // The module callback maps directly: success calls notifySuccess, and failure passes the
        // module's error to notifyFailure.
        transaction.getAccessory().getCardProcessingModule().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
            @Override
            public void success(PaymentAccessory accessory, Transaction abortedTransaction) {
                notifySuccess();
            }

            @Override
            public void failure(PaymentAccessory accessory, Transaction abortedTransaction, MposError error) {
                notifyFailure(error);
            }
        });
    }
}
