/*
 * Holds the list of incremental authorization transactions that belong to a transaction; the list
 * is either set directly or copied from another IncrementalAuthorizationDetails.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.IncrementalAuthorizationTransaction;

import java.util.List;

public class DefaultIncrementalAuthorizationDetails implements IncrementalAuthorizationDetails {

    private List<IncrementalAuthorizationTransaction> incrementalAuthorizationTransactions;

    public DefaultIncrementalAuthorizationDetails() {
    }

    @Override
    public List<IncrementalAuthorizationTransaction> getIncrementalAuthorizationTransactions() {
        return incrementalAuthorizationTransactions;
    }

    public void setIncrementTransactions(List<IncrementalAuthorizationTransaction> incrementalAuthorizationTransactions) {
        this.incrementalAuthorizationTransactions = incrementalAuthorizationTransactions;
    }

    /**
     * A null argument leaves this object unchanged. Otherwise the list reference is replaced
     * outright, even by null, rather than merged entry by entry.
     */
    public void mergeWithIncrementalAuthorizationDetails(IncrementalAuthorizationDetails iad) {
        if (iad == null) {
            return;
        }

        this.incrementalAuthorizationTransactions = iad.getIncrementalAuthorizationTransactions();
    }

    @Override
    public String toString() {
        return "DefaultIncrementalAuthorizationDetails{" +
                "incrementTransactions=" + incrementalAuthorizationTransactions +
                '}';
    }

}
