/*
 * Moves one in-memory transaction between local outcome states and keeps its status, status
 * details code, EMV response data and refund details in step. The constructor casts the given
 * transaction to DefaultTransaction. Every public method changes that same object and returns it,
 * so callers holding the original reference see the changes. accept, markPending and decline set
 * the status and, for EMV payment sources, write a fixed TLV response into the payment details.
 * createRefund records a new refund transaction in the refund details.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TransactionStateUpdater {

    /**
     * The caller's own object, not a copy; every method writes through it.
     */
    private DefaultTransaction transaction;

    public TransactionStateUpdater(final BaseTransaction baseTransaction) {
        transaction = (DefaultTransaction) baseTransaction;
    }

    public DefaultTransaction accept() {

        transaction.setStatus(TransactionStatus.ACCEPTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION);

        // Only EMV payment sources get the TLV response data; for other sources this step is
        // skipped.
        if (transaction.getPaymentDetails().getSource().isEmv()) {
            applyArpc("8A023030");
        }

        // An accepted transaction can be refunded in full only, by the without-card process, and
        // starts with an empty refund transaction list.
        setRefundDetails(RefundDetailsStatus.REFUNDABLE_FULL_ONLY, null);

        return transaction;
    }

    /**
     * Unlike accept, this leaves the refund details as they were.
     */
    public DefaultTransaction markPending() {

        transaction.setStatus(TransactionStatus.PENDING);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION);

        if (transaction.getPaymentDetails().getSource().isEmv()) {
            applyArpc("8A023030");
        }

        return transaction;
    }

    /**
     * The same message fills both the description and the developer description; the caller
     * chooses the code.
     */
    public DefaultTransaction decline(String message, TransactionStatusDetailsCodes code) {

        transaction.setStatus(TransactionStatus.DECLINED);

        transaction.getStatusDetails().setCode(code);
        transaction.getStatusDetails().setDescription(message);
        transaction.getStatusDetails().setDeveloperDescription(message);

        if (transaction.getPaymentDetails().getSource().isEmv()) {
            // Uses a different fixed TLV value from the one used by accept and markPending.
            applyArpc("8A023035");
        }

        setRefundDetails(RefundDetailsStatus.NON_REFUNDABLE, null);

        return transaction;
    }

    /**
     * Builds an accepted REFUND for the full amount and currency with its own 32-character
     * identifier. It attaches that refund as the only refund transaction and marks the refund
     * details REFUNDED. The original transaction is returned, and its own status is left
     * unchanged.
     */
    public DefaultTransaction createRefund() {
        IdentifierGenerator idGen = new IdentifierGenerator();

        // The code, description and developer description all come from
        // ACCEPTED_WAITING_FOR_SUBMISSION, the last two as its enum name.
        DefaultTransactionStatusDetails statusDetails = new DefaultTransactionStatusDetails(
                TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION,
                TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION.name(),
                TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION.name());

        DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
        refundTransaction.setType(TransactionType.REFUND);
        refundTransaction.setIdentifier(idGen.generateIdentifier());
        refundTransaction.setAmount(transaction.getAmount());
        refundTransaction.setCurrency(transaction.getCurrency());
        refundTransaction.setStatus(TransactionStatus.ACCEPTED);
        refundTransaction.setStatusDetails(statusDetails);
        refundTransaction.setCreatedTimestamp(System.currentTimeMillis());
        refundTransaction.setCode(TransactionTypeDetailsCode.REFUND_BEFORE_CLEARING);

        setRefundDetails(RefundDetailsStatus.REFUNDED, refundTransaction);

        return transaction;
    }


    /**
     * Turns the hex string into bytes, parses them as flat TLV objects and sets them as ARPC data
     * through a wrapper around the payment details, which must be a DefaultPaymentDetails.
     */
    private void applyArpc(String hex) {
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(details);

        wrapper.setDataArpc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(hex)));
    }

    /**
     * Replaces the refund transaction list on each call instead of appending: null gives an empty
     * list and a refund gives a list of one. The process set is always WITHOUT_CARD alone.
     */
    private void setRefundDetails(RefundDetailsStatus status, RefundTransaction refundTransaction) {
        DefaultRefundDetails refundDetails = (DefaultRefundDetails) transaction.getRefundDetails();
        refundDetails.setRefundDetailsStatus(status);
        refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.WITHOUT_CARD));
        List<RefundTransaction> refundTransactions = new ArrayList<>();
        if (refundTransaction != null) {
            refundTransactions.add(refundTransaction);
        }
        refundDetails.setRefundTransactions(refundTransactions);
    }

}
