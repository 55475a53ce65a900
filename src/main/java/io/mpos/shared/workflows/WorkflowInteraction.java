package io.mpos.shared.workflows;

import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.TransactionAction;

/**
 * A workflow that asks the integrator for an action and continues with the integrator's response.
 */
public interface WorkflowInteraction {

    void requestAction(TransactionAction action, TransactionActionSupport support);

    void continueWithAction(TransactionAction action, TransactionActionResponse response);
}
