/*
 * Builds transaction objects filled largely with fixed sample values. create takes the caller's
 * parameters and fills any gaps with defaults. It attaches new payment, refund and detail objects,
 * then passes transactions that have a type to applyGiftCardDetails, which may change the amount
 * and currency depending on the type. createRefundTransaction reuses create with its own fixed
 * parameters and then adds the caller's amount as a tip. createSubmittedTransaction builds a
 * separate submitted-transaction record from a status code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TimeHelper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.transactions.DefaultGiftCardDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.offline.SubmittedTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;

public class TransactionFactory {

    private final PaymentDetailsFactory paymentDetailsFactory;

    public TransactionFactory(PaymentDetailsFactory paymentDetailsFactory) {
        this.paymentDetailsFactory = paymentDetailsFactory;
    }

    public DefaultTransaction create(final TransactionParameters transactionParameters,
                                     String sessionIdentifier,
                                     String identifier,
                                     TransactionMode mode) {

        // A missing session identifier falls back to one fixed value, so every transaction created
        // without one shares it.
        if (sessionIdentifier == null)
            sessionIdentifier = "d8ccd88b-bd40-4fce-bc1e-981496dfb018";

        // A generated identifier has its dashes removed before use.
        if (identifier == null)
            identifier = Helper.createRandomUUID().replace("-", "");

        // A missing amount becomes 1.23. A null or UNKNOWN currency is treated as missing and
        // becomes EUR.
        final BigDecimal amount = (transactionParameters.getAmount() != null) ? transactionParameters.getAmount() : new BigDecimal("1.23");
        final Currency currency = (transactionParameters.getCurrency() != null && !transactionParameters.getCurrency().equals(Currency.UNKNOWN)) ? transactionParameters.getCurrency() : Currency.EUR;

        // The type is passed through unchanged and may be null, in which case the gift-card step
        // below is skipped.
        DefaultTransaction transaction = new DefaultTransaction(amount, currency, transactionParameters.getType());
        transaction.setAutoCapture(transactionParameters.isAutoCapture());
        transaction.setSessionIdentifier(sessionIdentifier);

        transaction.setIdentifier(identifier);
        transaction.setCustomIdentifier(transactionParameters.getCustomIdentifier());
        transaction.setSubject(transactionParameters.getSubject());

        // The creation time comes from the system clock when the object is built, together with
        // the current time zone.
        transaction.setCreatedTimestamp(System.currentTimeMillis());
        transaction.setCreatedTimeZone(TimeHelper.getCurrentTimeZone());
        // Every new transaction starts as INITIALIZED and IDLE, whatever mode is passed.
        transaction.setStatus(TransactionStatus.INITIALIZED);
        transaction.setState(TransactionState.IDLE);
        transaction.setStatementDescriptor(transactionParameters.getStatementDescriptor());
        transaction.setReferencedTransactionIdentifier(transactionParameters.getReferencedTransactionIdentifier());

        transaction.setMode(mode);

        transaction.setWorkflow(transactionParameters.getWorkflow());
        transaction.setWorkflowConfiguration(transactionParameters.getWorkflowConfiguration());
        // Payment details start with scheme, source and verification all UNKNOWN. Only the
        // workflow is carried over from the parameters.
        transaction.setPaymentDetails(paymentDetailsFactory.createPaymentDetails(PaymentDetailsScheme.UNKNOWN, PaymentDetailsSource.UNKNOWN, PaymentDetailsCustomerVerificationDetailed.UNKNOWN, transactionParameters.getWorkflow(), null));

        DefaultRefundDetails refundDetails = new DefaultRefundDetails();
        // Each transaction gets its own refund details, which allow partial and full refunds
        // without a card and start with an empty refund list.
        refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.WITHOUT_CARD));
        refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);
        refundDetails.setRefundTransactions(new ArrayList<>());
        transaction.setRefundDetails(refundDetails);

        DefaultTransactionDetails details = new DefaultTransactionDetails();
        // The tip status is derived from the boolean flag, while the tip, cashback and fee amounts
        // are copied as given.
        details.setTipAdjustStatus(transactionParameters.isTipAdjustable() ? TipAdjustStatus.ADJUSTABLE : TipAdjustStatus.NOT_ADJUSTABLE);
        details.setIncludedTipAmount(transactionParameters.getIncludedTipAmount());
        details.setCashbackAmount(transactionParameters.getCashbackAmount());
        details.setApplicationFee(transactionParameters.getApplicationFee());
        details.setMetadata(transactionParameters.getMetadata());
        transaction.setDetails(details);

        // applyGiftCardDetails changes this same instance and returns it, so the reassignment does
        // not replace the object.
        if (transaction.getType() != null) {
            transaction = applyGiftCardDetails(transaction);
        }

        return transaction;
    }

    public DefaultTransaction createRefundTransaction(final TransactionParameters transactionParameters) {

        // Builds a base ONLINE charge of 10 in the caller's currency with a fixed subject and
        // custom identifier. The caller's referenced identifier becomes this transaction's own
        // identifier, and a new one is generated when it is null.
        DefaultTransaction transaction = create(
                new TransactionParameters.Builder()
                        .charge(BigDecimal.TEN, transactionParameters.getCurrency())
                        .subject("mockSubject")
                        .customIdentifier("mockCustomIdentifier")
                        .tipAdjustable(true)
                        .build(),
                null,
                transactionParameters.getReferencedTransactionIdentifier(),
                TransactionMode.ONLINE);

        DefaultTransactionDetails tipParameters = (DefaultTransactionDetails) transaction.getDetails();
        // The caller's amount is added to the base of 10 and also recorded as the included tip: an
        // amount of 2.50 gives a total of 12.50 with a tip of 2.50.
        transaction.setAmount(transaction.getAmount().add(transactionParameters.getAmount()));
        // Overrides the ADJUSTABLE status that create set from tipAdjustable(true).
        tipParameters.setTipAdjustStatus(TipAdjustStatus.ADJUSTED);

        tipParameters.setIncludedTipAmount(transactionParameters.getAmount());
        return transaction;
    }

    public SubmittedTransaction createSubmittedTransaction(TransactionStatusDetailsCodes code) {
        // The code's enum name is used for both text fields of the status details.
        DefaultTransactionStatusDetails txStatusDetails = new DefaultTransactionStatusDetails(
            code,
            code.name(),
            code.name()
        );
        DefaultSubmittedRefundDetails refundDetails = new DefaultSubmittedRefundDetails(
                RefundDetailsStatus.REFUNDABLE_FULL_ONLY,
                null
        );

        // Each call gets a new random UUID string as its identifier, and the refund status is
        // full-only with no further details.
        return new DefaultSubmittedTransaction(UUID.randomUUID().toString(), txStatusDetails, refundDetails);
    }

    private DefaultTransaction applyGiftCardDetails(DefaultTransaction transaction) {
        DefaultGiftCardDetails giftCardDetails = new DefaultGiftCardDetails();

        Date expiryDate;
        // The expiry date is parsed again on each call. A parse failure is rethrown as an
        // unchecked MposRuntimeException with INTERNAL_INCONSISTENCY.
        try {
            expiryDate = new UtcDateFormat().parse("2030-05-01");
        } catch (ParseException e) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Error when parsing expiration date"));
        }
        // Every branch below assumes a starting balance of 100.
        BigDecimal previousBalance = new BigDecimal("100");

        // For an activation, the current balance equals the transaction amount and the amount is
        // kept.
        if (TransactionType.ACTIVATION.equals(transaction.getType())) {
            giftCardDetails.setCurrentBalance(transaction.getAmount());
            giftCardDetails.setCurrency(Currency.EUR);
            giftCardDetails.setExpiryDate(expiryDate);
        } else if (TransactionType.BALANCE_INQUIRY.equals(transaction.getType())) {
            giftCardDetails.setCurrentBalance(previousBalance);
            giftCardDetails.setPreviousBalance(previousBalance);
            giftCardDetails.setCurrency(Currency.EUR);
            giftCardDetails.setExpiryDate(expiryDate);
            transaction = clearAmount(transaction);
        } else if (TransactionType.CASHOUT.equals(transaction.getType())) {
            giftCardDetails.setCurrentBalance(new BigDecimal(0));
            giftCardDetails.setPreviousBalance(previousBalance);
            giftCardDetails.setCurrency(Currency.EUR);
            giftCardDetails.setExpiryDate(expiryDate);
            transaction = clearAmount(transaction);
        } else if (TransactionType.CHARGE.equals(transaction.getType()) && TransactionWorkflowType.GIFT_CARD.equals(transaction.getWorkflow())) {
            // An amount of 30 leaves 70. An amount of 120 would give -20, which is clamped to 0.
            BigDecimal currentBalance = previousBalance.subtract(transaction.getAmount());
            if (currentBalance.compareTo(BigDecimal.ZERO) < 0) {
                currentBalance = BigDecimal.ZERO;
            }
            giftCardDetails.setCurrentBalance(currentBalance);
            giftCardDetails.setPreviousBalance(previousBalance);
            giftCardDetails.setCurrency(Currency.EUR);
            giftCardDetails.setExpiryDate(expiryDate);
        }
        // For any other type, the details object is still attached, with none of its fields set.
        transaction.setGiftCardDetails(giftCardDetails);
        return transaction;
    }

    private DefaultTransaction clearAmount(DefaultTransaction transaction) {
        // Both the caller's amount and currency are discarded: the amount becomes null and the
        // currency UNKNOWN.
        transaction.setAmount(null);
        transaction.setCurrency(Currency.UNKNOWN);
        return transaction;
    }

}
