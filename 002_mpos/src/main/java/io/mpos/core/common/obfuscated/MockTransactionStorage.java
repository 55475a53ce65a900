/*
 * Keeps transactions in an in-memory list in insertion order and runs callbacks synchronously
 * inside the called method. Saving appends and replaces an earlier entry with the same identifier.
 * Loads search by identifier, and list and delete work on offset ranges of the list. Nothing is
 * persisted.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.SuccessFailureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MockTransactionStorage implements TransactionStorage {
    private final List<BaseTransaction> transactions;

    public MockTransactionStorage() {
        this.transactions = new ArrayList<>();
    }

    @Override
    public void saveTransaction(@NotNull BaseTransaction transaction,
                                @NotNull SuccessFailureListener<Void> callback) {
        Log.i("MockTxStorage", "insertTransaction");

        storeTransactions(Collections.singletonList(transaction));
        callback.onSuccess(null);
    }

    /**
     * Not one of the TransactionStorage overrides; it stores a batch with the same
     * replace-by-identifier rule as saveTransaction and then succeeds once for the whole batch.
     */
    public void insertTransactions(List<? extends BaseTransaction> transactions,
                                   SuccessFailureListener<Void> callback) {
        Log.i("MockTxStorage", "insertTransaction");

        storeTransactions(transactions);
        callback.onSuccess(null);
    }

    @Override
    public void updateTransaction(@NotNull BaseTransaction transaction,
                                  @NotNull SuccessFailureListener<Void> callback) {
        Log.i("MockTxStorage", "updateTransaction");

        // indexOf relies on BaseTransaction.equals, so the entry replaced is the one equal to the
        // argument, and its position in the list is kept.
        int index = transactions.indexOf(transaction);
        transactions.set(index, transaction);
        callback.onSuccess(null);
    }

    @Override
    public void deleteTransactions(int offset, int limit,
                                   @NotNull SuccessFailureListener<Void> callback) {
        Log.i("MockTxStorage", "deleteTransactions");

        // Clamps the end of the range to the list size: with five entries, offset 1 and limit 2
        // remove indexes 1 and 2, while offset 1 and limit 10 remove indexes 1 to 4.
        int min = Math.min(transactions.size(), offset + limit);
        transactions.subList(offset, min).clear();
        callback.onSuccess(null);
    }

    @Override
    public void clearTransactions(@NotNull SuccessFailureListener<Void> callback) {
        Log.i("MockTxStorage", "deleteAllTransactions");

        transactions.clear();
        callback.onSuccess(null);
    }

    @Override
    public void loadTransaction(@NotNull String identifier, boolean includeLineItems,
                                @NotNull SuccessFailureListener<BaseTransaction> callback) {
        Log.i("MockTxStorage", "lookupTransaction");

        // Returns the first match in list order; entries with a null identifier never match.
        for (BaseTransaction t : transactions) {
            if (identifier.equals(t.getIdentifier())) {
                callback.onSuccess(t);
                return;
            }
        }

        callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                String.format("No transaction found with id '%s'", identifier)));

    }

    @Override
    public void listTransactions(int offset, int limit, boolean includeLineItems,
                                 @NotNull SuccessFailureListener<List<BaseTransaction>> callback) {
        Log.i("MockTxStorage", "queryTransaction");

        // An offset outside the list, including any offset on an empty list, is reported as
        // TRANSACTION_REFERENCE_NOT_FOUND rather than as an empty result.
        if (offset >= 0 && offset < transactions.size()) {
            // Takes at most limit entries: with five stored, offset 3 and limit 10 give min(10, 2)
            // = 2, so indexes 3 and 4.
            int min = Math.min(limit, transactions.size() - offset);
            // The result is a copy of the range, not a view of the backing list.
            callback.onSuccess(new ArrayList<>(transactions.subList(offset, offset + min)));
        } else {
            callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                    String.format("No transaction found with offset '%d' and limit '%d'", offset,
                            limit)));
        }
    }

    /**
     * When an entry with the same identifier exists, the incoming object is first removed from the
     * list by equals and then appended, so re-saving a transaction moves it to the end.
     */
    private void storeTransactions(List<? extends BaseTransaction> transactions) {
        for (BaseTransaction transaction : transactions) {
            // findTransaction skips null identifiers, so a transaction without an identifier is
            // always just appended.
            if (findTransaction(transaction.getIdentifier()) != null) {
                this.transactions.remove(transaction);
            }
            this.transactions.add(transaction);
        }
    }

    private BaseTransaction findTransaction(String identifier) {
        for (BaseTransaction transaction : transactions) {
            if (transaction.getIdentifier() != null && transaction.getIdentifier()
                    .equals(identifier)) {
                return transaction;
            }
        }
        return null;
    }
}
