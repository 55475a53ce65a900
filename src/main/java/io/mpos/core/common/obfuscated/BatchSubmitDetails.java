/*
 * Holds the result of a batch submission, made of the submitted transactions and an optional
 * error, and sorts that list by each transaction's status code. Successful means APPROVED or
 * PENDING_WAITING_FOR_EXECUTION. ERROR_TRANSACTION_PENDING_MANUAL_REVIEW gets its own list, and
 * failed means any other code. Each transaction therefore falls into exactly one of the three
 * filtered lists. For example, transactions coded APPROVED,
 * ERROR_TRANSACTION_PENDING_MANUAL_REVIEW and any third code land one in each list. Every getter
 * builds a new list on each call and keeps the input order.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

public class BatchSubmitDetails implements SubmitTransactionsBatchProcessDetails {

    private final List<SubmittedTransaction> transactions;
    private final MposError error;

    public BatchSubmitDetails(List<SubmittedTransaction> transactions, MposError error) {
        this.transactions = transactions;
        this.error = error;
    }

    @Override
    public List<SubmittedTransaction> getAllTransactions() {
        // Returns the list as it was passed in, not a new list.
        return transactions;
    }

    @Override
    public List<SubmittedTransaction> getSuccessfulTransactions() {
        List<SubmittedTransaction> results = new ArrayList<>();

        for (SubmittedTransaction transaction : transactions) {
            // Each transaction needs non-null status details with a non-null code, because the
            // switch in isSuccessfulCode cannot take null.
            if (isSuccessfulCode(transaction.getStatusDetails().getCode())) {
                results.add(transaction);
            }
        }

        return results;
    }

    @Override
    public List<SubmittedTransaction> getFailedTransactions() {
        List<SubmittedTransaction> results = new ArrayList<>();

        for (SubmittedTransaction transaction : transactions) {
            if (isFailedCode(transaction.getStatusDetails().getCode())) {
                results.add(transaction);
            }
        }

        return results;
    }

    @Override
    public List<SubmittedTransaction> getTransactionsPendingManualReview() {
        List<SubmittedTransaction> results = new ArrayList<>();

        for (SubmittedTransaction transaction: transactions) {
            // Compared by identity, which is enough for enum constants.
            if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW) {
                results.add(transaction);
            }
        }

        return results;
    }

    @Override
    public MposError getError() {
        return error;
    }

    private boolean isSuccessfulCode(TransactionStatusDetailsCodes code) {
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
                return true;
            default:
                break;
        }
        return false;
    }

    // Transactions pending manual review count neither as successful nor as failed
    private boolean isFailedCode(TransactionStatusDetailsCodes code) {
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
            case ERROR_TRANSACTION_PENDING_MANUAL_REVIEW:
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DefaultSubmitTransactionsBatchProcessDetails{" +
                "transactions=" + transactions +
                ", error=" + error +
                '}';
    }
}
