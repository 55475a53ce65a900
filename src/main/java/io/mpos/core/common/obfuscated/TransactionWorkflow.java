/*
 * Contract for a workflow that runs a given transaction, reports its outcome to a listener, and
 * can be aborted or fed action responses.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;

public interface TransactionWorkflow extends AbortableWorkflow, WorkflowInteraction {
    void start(DefaultTransaction transaction, TransactionListener transactionListener);
}
