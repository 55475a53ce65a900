/*
 * Deprecated asynchronous transaction store; every operation reports through a
 * SuccessFailureListener, with Void for writes. The offline flows use saveTransaction and
 * loadTransaction, the latter with includeLineItems set to true when fetching receipts. Bulk
 * deletion and listing are paged by offset and limit.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.SuccessFailureListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface TransactionStorage {

    void saveTransaction(@NotNull BaseTransaction transaction, @NotNull SuccessFailureListener<Void> listener);

    void updateTransaction(@NotNull BaseTransaction transaction, @NotNull SuccessFailureListener<Void> listener);

    void deleteTransactions(int offset, int limit, @NotNull SuccessFailureListener<Void> listener);

    void clearTransactions(@NotNull SuccessFailureListener<Void> listener);

    void loadTransaction(@NotNull String identifier, boolean includeLineItems, @NotNull SuccessFailureListener<BaseTransaction> listener);

    void listTransactions(int offset, int limit, boolean includeLineItems, @NotNull SuccessFailureListener<List<BaseTransaction>> listener);
}
