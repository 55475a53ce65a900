package io.mpos.transactions;

import java.util.List;

/**
 * The incremental authorizations made on a transaction.
 */
public interface IncrementalAuthorizationDetails {

    List<IncrementalAuthorizationTransaction> getIncrementalAuthorizationTransactions();
}
