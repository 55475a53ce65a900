/*
 * Moves one DefaultTransaction between offline states by changing it in place. accept, markPending
 * and decline each set a status and a status details code, and for EMV payment sources write a
 * fixed hex value through setArpcData. accept, decline and createRefund also replace the refund
 * details through setRefundDetails. Each public method returns the same wrapped object, so callers
 * may use or ignore the return value.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TransactionStatusUpdater {

    /**
     * Held by reference, so every change is visible to whoever else holds the same transaction.
     */
    private DefaultTransaction transaction;

    public TransactionStatusUpdater(Transaction transaction) {

        this.transaction = (DefaultTransaction) transaction;
    }

    /**
     * Result: ACCEPTED, code ACCEPTED_WAITING_FOR_SUBMISSION, refundable in full only, with an
     * empty refund list.
     */
    public DefaultTransaction accept() {

        transaction.setStatus(TransactionStatus.ACCEPTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION);

        // emv
        if (transaction.getPaymentDetails().getSource().isEmv()) {
            setArpcData("8A023030");
        }
        setRefundDetails(RefundDetailsStatus.REFUNDABLE_FULL_ONLY, null);

        return transaction;
    }

    /**
     * Unlike the other transitions, this leaves refund details untouched.
     */
    public DefaultTransaction markPending() {

        transaction.setStatus(TransactionStatus.PENDING);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION);

        // emv
        if (transaction.getPaymentDetails().getSource().isEmv()) {
            setArpcData("8A023030");
        }

        return transaction;
    }

    /**
     * The message is stored as both the description and the developer description; refund details
     * become NON_REFUNDABLE with an empty refund list.
     */
    public DefaultTransaction decline(String message, TransactionStatusDetailsCodes code) {

        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.getStatusDetails().setCode(code);
        transaction.getStatusDetails().setDescription(message);
        transaction.getStatusDetails().setDeveloperDescription(message);

        // emv
        if (transaction.getPaymentDetails().getSource().isEmv()) {
            // A different hex value from the one written by accept and markPending.
            setArpcData("8A023035");
        }

        setRefundDetails(RefundDetailsStatus.NON_REFUNDABLE, null);

        return transaction;
    }

    /**
     * Builds a refund record for the full original amount and currency, with a new 32-character
     * identifier, status ACCEPTED and code REFUND_BEFORE_CLEARING; the original transaction's own
     * status is not changed.
     */
    public DefaultTransaction createRefund() {

        IdentifierGenerator identifierGenerator = new IdentifierGenerator();

        // name() supplies the text "ACCEPTED_WAITING_FOR_SUBMISSION" for both description fields.
        DefaultTransactionStatusDetails statusDetails = new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION,
                TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION.name(),
                TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION.name());

        DefaultRefundTransaction refund = new DefaultRefundTransaction();
        refund.setType(TransactionType.REFUND);
        refund.setIdentifier(identifierGenerator.newIdentifier());
        refund.setAmount(transaction.getAmount());
        refund.setCurrency(transaction.getCurrency());
        refund.setStatus(TransactionStatus.ACCEPTED);
        refund.setStatusDetails(statusDetails);
        refund.setCreatedTimestamp(System.currentTimeMillis());
        refund.setCode(TransactionTypeDetailsCode.REFUND_BEFORE_CLEARING);

        // update status
        setRefundDetails(RefundDetailsStatus.REFUNDED, refund);

        return transaction;
    }

    /**
     * Parses the hex string into bytes, then into flat TLV objects, and writes them through
     * PaymentDetailsIccWrapper; the payment details must be DefaultPaymentDetails.
     */
    private void setArpcData(String data) {

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);

        paymentDetailsIccWrapper.setDataArpc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(data)));
    }

    /**
     * The process set is always reset to WITHOUT_CARD alone, and the refund list is replaced by a
     * new one: empty when refund is null, one element otherwise, so earlier entries are dropped.
     */
    private void setRefundDetails(RefundDetailsStatus status, RefundTransaction refund) {

        DefaultRefundDetails refundDetails = (DefaultRefundDetails) transaction.getRefundDetails();
        refundDetails.setRefundDetailsStatus(status);
        refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.WITHOUT_CARD));
        List<RefundTransaction> refundTransactions = new ArrayList<>();
        if (refund != null) refundTransactions.add(refund);
        refundDetails.setRefundTransactions(refundTransactions);
    }
}
