/*
 * Gets the credit/debit choice through the owning payment workflow's action mechanism instead of
 * the accessory. start issues a CREDIT_DEBIT_SELECTION action with no payload. The answer arrives
 * later in onTransactionAction, which drops other actions and other response types, then maps
 * DEBIT to notifyDebit and everything else to notifyCredit. Both the request and the answer are
 * ignored once the step is aborted.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class CreditDebitSelectionWorkflow extends TransactionResultNotifier {

    /**
     * Workflow that sends the action request; the matching response is expected back through
     * onTransactionAction.
     */
    private AbstractPaymentWorkflow workflow;

    public CreditDebitSelectionWorkflow(DefaultTransaction transaction, AbstractPaymentWorkflow workflow, TransactionWorkflowListener callback) {

        super(transaction, callback);

        this.workflow = workflow;

    }

    @Override
    public void start() {

        requestCreditDebitSelection();

    }

    @Override
    public void onTransactionAction(TransactionAction transactionAction, TransactionActionResponse actionResponse) {

        handleActionResponse(transactionAction, actionResponse);

    }

    private void requestCreditDebitSelection() {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        this.workflow.requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);

    }

    private void handleActionResponse(TransactionAction transactionAction, TransactionActionResponse actionResponse) {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        // A response for another action is dropped without notifying anyone, so this step keeps
        // waiting.
        if (transactionAction != TransactionAction.CREDIT_DEBIT_SELECTION) {
            return;
        }

        // A null response also fails this instanceof test and is ignored in the same way.
        if (!(actionResponse instanceof TransactionActionCreditDebitSelectionResponse)) {
            return;
        }

        // Same rule as the accessory-driven variant: only DEBIT counts as debit, and any other
        // type is treated as credit.
        if (((TransactionActionCreditDebitSelectionResponse) actionResponse).getType() ==
                TransactionActionCreditDebitSelectionResponse.Type.DEBIT) {

            notifyDebit();

        } else {

            notifyCredit();

        }

    }

}
