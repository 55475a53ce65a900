/*
 * Abstract contract, built on ProviderHolder, for three operations: fetching one transaction's
 * details, listing transactions by filter with a details flag and offset and limit arguments, and
 * updating a transaction. Each operation reports through its own listener type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.Provider;
import io.mpos.transactionprovider.FilterParameters;

public abstract class TransactionOperations extends ProviderHolder {
    public TransactionOperations(Provider provider) {
        super(provider);
    }

    public abstract void getTransactionDetails(String identifier, String transactionId, TransactionWithCapabilitiesListener transactionWithCapabilitiesListener);

    public abstract void listTransactions(FilterParameters filterParameters, boolean withDetails, int offset, int limit, FilteredTransactionsListener filteredTransactionsListener);

    public abstract void updateTransaction(String receiptsUrl, String clientTrx, StringResultListener stringResultListener);
}
