package io.mpos.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;

/**
 * Gives the typed support data of an action.
 */
public interface TransactionActionSupportFactory {

    ApplicationSelectionTransactionActionSupport createApplications(TransactionAction action, TransactionActionSupport support);

    DccSelectionTransactionActionSupport createDcc(TransactionAction action, TransactionActionSupport support);
}
