/*
 * Callback-based backend access to transactions: submit or reverse one, fetch one by UUID or a
 * page of them, and delete a page or everything. Each call reports through a ResultCallback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface TransactionBackendApi {

    void submitTransaction(@NotNull Transaction transaction, @NotNull ResultCallback<Void> callback);

    void reverseTransaction(@NotNull Transaction transaction, @NotNull ResultCallback<Void> callback);

    void deleteTransactions(final int page, final int pageSize, @NotNull ResultCallback<Void> callback);

    void deleteAll(@NotNull ResultCallback<Void> callback);

    void fetchTransaction(@NotNull String transactionUuid, boolean offlineOnly, @NotNull ResultCallback<Transaction> callback);

    void fetchTransactions(final int page, final int pageSize, boolean offlineOnly, @NotNull ResultCallback<List<Transaction>> callback);
}
