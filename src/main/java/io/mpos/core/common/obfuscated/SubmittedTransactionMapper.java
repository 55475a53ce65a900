/*
 * Converts transactions into submitted-transaction records that all carry the
 * ERROR_TRANSACTION_PENDING_MANUAL_REVIEW status. Each record keeps only the transaction's
 * identifier, the fixed status details and optional refund details. Refund details are carried
 * over only when the refund status is REFUNDED. In that case every refund transaction becomes its
 * own record with the same pending-review status.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundTransaction;
import io.mpos.shared.transactions.offline.DefaultSubmittedTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps each Transaction to a SubmittedTransaction, one output per input and in the same order.
 */
public class SubmittedTransactionMapper {

    /**
     * The list is held by reference and read only when toSubmittedTransactions runs, so changes
     * made to it before then show up in the result.
     */
    private final List<? extends Transaction> transactions;

    public SubmittedTransactionMapper(List<? extends Transaction> transactions) {
        this.transactions = transactions;
    }

    public List<SubmittedTransaction> toSubmittedTransactions() {

        // A new list is built on each call, and an empty input gives an empty list.
        List<SubmittedTransaction> results = new ArrayList<>();

        for (Transaction transaction: transactions) {
            results.add(toSubmittedTransaction(transaction));
        }

        return results;
    }

    // Every mapped transaction is marked as pending manual review
    private SubmittedTransaction toSubmittedTransaction(Transaction transaction) {

        DefaultTransactionStatusDetails statusDetails = new DefaultTransactionStatusDetails();
        // Code, description and developer description all come from the same constant, and both
        // descriptions are its name.
        statusDetails.setCode(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW);
        statusDetails.setDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());
        statusDetails.setDeveloperDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());

        // May be null, in which case the submitted transaction has no refund details.
        SubmittedRefundDetails refundDetails = toSubmittedRefundDetails(transaction);

        return new DefaultSubmittedTransaction(transaction.getIdentifier(), statusDetails, refundDetails);
    }

    private SubmittedRefundDetails toSubmittedRefundDetails(Transaction transaction) {
        // Missing refund details or any status other than REFUNDED yields null, even when refund
        // transactions exist.
        if (transaction.getRefundDetails() == null || transaction.getRefundDetails().getStatus() != RefundDetailsStatus.REFUNDED) {
            return null;
        }

        // After the guard above, this status is always REFUNDED.
        RefundDetailsStatus status = transaction.getRefundDetails().getStatus();
        List<SubmittedRefundTransaction> refunds = toSubmittedRefundTransactions(transaction.getRefundDetails().getRefundTransactions());

        return new DefaultSubmittedRefundDetails(status, refunds);
    }

    private List<SubmittedRefundTransaction> toSubmittedRefundTransactions(List<RefundTransaction> transactions) {

        // A null refund list stays null rather than becoming empty, so REFUNDED details can carry
        // null refunds.
        if (transactions == null) {
            return null;
        }

        List<SubmittedRefundTransaction> results = new ArrayList<>();

        for (RefundTransaction transaction: transactions) {
            results.add(toSubmittedRefundTransaction(transaction));
        }

        return results;
    }

    private SubmittedRefundTransaction toSubmittedRefundTransaction(RefundTransaction transaction) {

        // Each refund record gets a fresh status object with the same pending-review values and
        // keeps only the refund's identifier.
        DefaultTransactionStatusDetails statusDetails = new DefaultTransactionStatusDetails();
        statusDetails.setCode(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW);
        statusDetails.setDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());
        statusDetails.setDeveloperDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());

        return new DefaultSubmittedRefundTransaction(transaction.getIdentifier(), statusDetails);
    }

}
