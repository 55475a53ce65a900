/*
 * Keeps transactions in an in-memory list that is searched by identifier and addressed by position
 * for paging and deletion. Both insert paths go through storeTransactions, which drops any stored
 * entry with the same non-null identifier and appends the incoming one at the end. Because of
 * this, a re-inserted transaction moves to the back and changes the offsets that fetchTransactions
 * and deleteTransactions see. Every operation answers synchronously through its callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MockTransactionStorage implements TransactionBackendApi {

    private final List<Transaction> transactions = new ArrayList<>();

    @Override
    public void submitTransaction(@NotNull Transaction transaction, @NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockTxStorage", "insertTransaction");
        // A single transaction is wrapped in a one-element list so it takes the same
        // replace-or-append path as a batch.
        this.storeTransactions(Collections.singletonList(transaction));
        resultCallback.onSuccess(null);
    }

    public void insertTransaction(List<? extends Transaction> transactions, ResultCallback<Void> resultCallback) {
        Log.i("MockTxStorage", "insertTransaction");
        this.storeTransactions(transactions);
        resultCallback.onSuccess(null);
    }

    @Override
    public void reverseTransaction(@NotNull Transaction transaction, @NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockTxStorage", "updateTransaction");
        // Lookup here relies on Transaction's equals rather than on the identifier. A match is
        // overwritten in place, so it keeps its position in the list.
        int index = this.transactions.indexOf(transaction);
        if (index < 0) {
            resultCallback.onFailure(
                new DefaultMposError(
                    ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                    String.format("No transaction found with id '%s'", transaction.getIdentifier())
                )
            );
            return;
        }
        this.transactions.set(index, transaction);
        resultCallback.onSuccess(null);
    }

    @Override
    public void deleteTransactions(int offset, int limit, @NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockTxStorage", "deleteTransactions");
        int from = offset;
        // The range end is capped at the list size, and only the entries in the range are removed.
        int to = Math.min(this.transactions.size(), (from + limit));
        // Clearing the subList view removes the range from the backing list in one step: with 6
        // entries, offset 4 and limit 5 remove entries 4 and 5.
        this.transactions.subList(from, to).clear();
        resultCallback.onSuccess(null);
    }

    @Override
    public void deleteAll(@NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockTxStorage", "deleteAllTransactions");
        this.transactions.clear();
        resultCallback.onSuccess(null);
    }

    @Override
    public void fetchTransaction(@NotNull String transactionId, boolean transactionIdentifiesLocalTransaction, @NotNull ResultCallback<Transaction> resultCallback) {
        Log.i("MockTxStorage", "lookupTransaction");

        // Scans in list order and answers with the first identifier match. The
        // transactionIdentifiesLocalTransaction flag plays no part in the search.
        for (Transaction transaction : this.transactions) {
            if (transactionId.equals(transaction.getIdentifier())) {
                resultCallback.onSuccess(transaction);
                return;
            }
        }

        resultCallback.onFailure(
            new DefaultMposError(
                ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                String.format("No transaction found with id '%s'", transactionId)
            )
        );
    }

    @Override
    public void fetchTransactions(int offset, int limit, boolean resumeableOnly, @NotNull ResultCallback<List<Transaction>> resultCallback) {
        Log.i("MockTxStorage", "queryTransaction");
        // An offset equal to the size also fails, so an empty store always answers with an error.
        // The resumeableOnly flag is not consulted.
        if (offset < 0 || offset >= this.transactions.size()) {
            resultCallback.onFailure(
                new DefaultMposError(
                    ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                    String.format("No transaction found with offset '%d' and limit '%d'", offset, limit)
                )
            );
            return;
        }
        // With 3 entries, offset 1 and limit 10 become limit 2, so entries 1 and 2 are returned.
        limit = Math.min(limit, this.transactions.size() - offset);
        // Returns a copy of the stored entries, capped at the remaining entries, not a view.
        resultCallback.onSuccess(new ArrayList<>(this.transactions.subList(offset, offset + limit)));
    }

    private void storeTransactions(List<? extends Transaction> transactionsToInsert) {
        for (Transaction transaction : transactionsToInsert) {
            final Transaction existing = findTransaction(transaction.getIdentifier());
            // When the identifier is already stored, the stored entry with that identifier
            // is removed first. The incoming one is then appended at the end.
            if (existing != null) {
                this.transactions.remove(existing);
            }

            // The append happens for every incoming transaction, whether or not an older entry was
            // removed first.
            this.transactions.add(transaction);
        }
    }

    private Transaction findTransaction(String transactionId) {
        for(Transaction tx : this.transactions) {
            // Stored entries with a null identifier never match. An incoming transaction whose
            // identifier is null is therefore always appended and never replaces anything.
            if (tx.getIdentifier() != null && tx.getIdentifier().equals(transactionId)) {
                return tx;
            }
        }
        return null;
    }

}
