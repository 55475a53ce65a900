/*
 * Builds mock customer and merchant receipts from a transaction. Most header, payment, clearing
 * and merchant lines are fixed text. The transaction supplies the type, subject, identifier,
 * amount, status and tip lines, and it decides whether DCC lines, online clearing lines, a
 * signature line and a tip line appear. The amount shown depends on the type: gift-card balances
 * for balance inquiry, cashout and gift-card charge, and the transaction amount otherwise. Both
 * public methods share one builder and differ only in the receipt label and the signature rule.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;

import java.math.BigDecimal;
import java.util.Locale;

import static io.mpos.transactions.DccStatus.APPLIED;
import static io.mpos.transactions.TransactionStatus.ACCEPTED;
import static io.mpos.transactions.TransactionStatus.APPROVED;
import static io.mpos.transactions.TransactionType.BALANCE_INQUIRY;
import static io.mpos.transactions.TransactionType.CHARGE;
import static io.mpos.transactions.receipts.ReceiptLineItemKey.*;

public class MockReceiptFactory {

    /**
     * The transaction must be a DefaultTransaction; any other Transaction implementation fails the
     * cast with a ClassCastException, and the same holds for the merchant variant.
     */
    public Receipt createCustomerReceipt(final Locale locale, Transaction transaction) {
        return buildReceipt("Customer", locale, (DefaultTransaction) transaction);
    }

    public Receipt createMerchantReceipt(final Locale locale, Transaction transaction) {
        return buildReceipt("Merchant", locale, (DefaultTransaction) transaction);
    }

    /**
     * customerOrMerchantString is both the header label and the switch for the signature line,
     * which only the exact value "Merchant" enables.
     */
    private Receipt buildReceipt(String customerOrMerchantString, final Locale locale, DefaultTransaction transaction) {
        DefaultReceipt receipt = new DefaultReceipt();

        // getDccDetails() is dereferenced directly, so it must not be null; only the status
        // APPLIED adds the DCC lines.
        boolean dccTransaction = transaction.getDccDetails().getStatus() == APPLIED;
        addReceiptHeaderLines(customerOrMerchantString, transaction.getMode(), receipt, dccTransaction);

        // A missing type is treated as CHARGE, both for the printed type and for choosing the
        // amount below. For example, a null type with a GIFT_CARD workflow takes the gift-card
        // charge branch.
        TransactionType type = transaction.getType() != null ? transaction.getType() : CHARGE;
        receipt.addLineItem(new ReceiptLineItem(TRANSACTION_TYPE, "Transaction Type", type.name()));
        receipt.addLineItem(new ReceiptLineItem(SUBJECT, "Subject", transaction.getSubject()));
        receipt.addLineItem(new ReceiptLineItem(IDENTIFIER, "Identifier", transaction.getIdentifier()));

        BigDecimal amount;
        Currency currencyFromObject;
        // Balance inquiry shows the gift card's current balance in the gift card's currency, not
        // the transaction amount; getGiftCardDetails() must be non-null in all three gift-card
        // branches.
        if (BALANCE_INQUIRY.equals(type)) {
            amount = transaction.getGiftCardDetails().getCurrentBalance();
            currencyFromObject = transaction.getGiftCardDetails().getCurrency();
        } else if (TransactionType.CASHOUT.equals(type)) {
            // Cashout prints the balance before the cashout as the amount and the current balance
            // as the remaining balance; the current balance is dereferenced directly here, so it
            // must be set.
            amount = transaction.getGiftCardDetails().getPreviousBalance();
            currencyFromObject = transaction.getGiftCardDetails().getCurrency();
            // The remaining-balance text is a plain concatenation of the currency object and the
            // BigDecimal string, not the locale formatting used for the Amount line.
            receipt.addLineItem(new ReceiptLineItem(PAYMENT_DETAILS_REMAINING_BALANCE, "Remaining Balance", currencyFromObject + transaction.getGiftCardDetails().getCurrentBalance().toString()));
        } else if (TransactionType.CHARGE.equals(type) && TransactionWorkflowType.GIFT_CARD.equals(transaction.getWorkflow())) {
            // A null current balance becomes zero for both the amount and the remaining-balance
            // line.
            BigDecimal currentBalance = transaction.getGiftCardDetails().getCurrentBalance() == null ? new BigDecimal(0) : transaction.getGiftCardDetails().getCurrentBalance();
            amount = currentBalance;
            currencyFromObject = transaction.getGiftCardDetails().getCurrency();
            receipt.addLineItem(new ReceiptLineItem(PAYMENT_DETAILS_REMAINING_BALANCE, "Remaining Balance", currencyFromObject + currentBalance.toString()));
        } else {
            amount = transaction.getAmount();
            currencyFromObject = transaction.getCurrency();
        }
        // Formats with whichever currency and amount the branch above chose, in the caller's
        // locale.
        String formattedAmount = new CurrencyWrapper(currencyFromObject, locale).formatAmountAndCurrency(amount);
        receipt.addLineItem(new ReceiptLineItem(AMOUNT_AND_CURRENCY, "Amount", formattedAmount));

        DefaultTransaction transactionFromObject = transaction;
        // getStatus() must be non-null, since its name is printed.
        receipt.addLineItem(new ReceiptLineItem(STATUS, "Status", transactionFromObject.getStatus().name()));

        // getDetails() must be non-null. The tip is formatted with the transaction's own currency,
        // even when the amount line used the gift card's currency.
        if (transactionFromObject.getDetails().getIncludedTipAmount() != null) {
            String tipAmount = new CurrencyWrapper(transactionFromObject.getCurrency(), locale).formatAmountAndCurrency(transactionFromObject.getDetails().getIncludedTipAmount());
            receipt.addLineItem(new ReceiptLineItem(INCLUDED_TIP_AMOUNT_AND_CURRENCY, "Tip", tipAmount));
        }

        // Only merchant receipts can carry a signature line; customer receipts never do.
        if (customerOrMerchantString.equals("Merchant") && requiresSignatureOnReceipt(transaction)) {
            receipt.setSignatureLineRequired(true);
        }

        // The tip line applies to both receipt kinds whenever the tip adjust status is ADJUSTABLE.
        if (isTipAdjustable(transaction)) {
            receipt.setTipLineRequired(true);
        }
        return receipt;
    }

    /**
     * The parameter named offline holds the transaction mode, and only ONLINE adds the three
     * clearing lines at the end. Date, time, card, account and merchant values are fixed text
     * whatever the transaction holds.
     */
    private void addReceiptHeaderLines(String customerOrMerchantString,
                                       TransactionMode offline,
                                       DefaultReceipt receipt,
                                       boolean dccTransaction) {
        receipt.addLineItem(new ReceiptLineItem(RECEIPT_TYPE, "Type", customerOrMerchantString + " Receipt"));
        receipt.addLineItem(new ReceiptLineItem(DATE, "Date", "1/1/2015"));
        receipt.addLineItem(new ReceiptLineItem(TIME, "Time", "9:00:00 AM"));
        receipt.addLineItem(new ReceiptLineItem(STATUS_TEXT, "Status text", "Please retain receipt!"));
        receipt.addPaymentDetail(new ReceiptLineItem(PAYMENT_DETAILS_SCHEME_OR_LABEL, "Card", "PPC MCD 01 v20"));
        receipt.addPaymentDetail(new ReceiptLineItem(PAYMENT_DETAILS_MASKED_ACCOUNT, "Account", "XXXX XXXX XXXX 0010"));
        receipt.addClearingDetail(new ReceiptLineItem(CLEARING_DETAILS_MERCHANT_IDENTIFIER, "Merchant ID", "10000123"));
        receipt.addMerchantDetail(
            new ReceiptLineItem(MERCHANT_DETAILS_PUBLIC_NAME,"Merchant name","Mock Merchant"));
        receipt.addMerchantDetail(
            new ReceiptLineItem(MERCHANT_DETAILS_ADDRESS,"Merchant address","Example Street 2"));
        receipt.addMerchantDetail(
            new ReceiptLineItem(MERCHANT_DETAILS_ZIP,"Merchant zip","10002"));
        receipt.addMerchantDetail(
            new ReceiptLineItem(MERCHANT_DETAILS_CITY,"Merchant city","Munich"));
        receipt.addMerchantDetail(
            new ReceiptLineItem(MERCHANT_DETAILS_COUNTRY, "Merchant country", "Germany"));
        receipt.addMerchantDetail(
            new ReceiptLineItem(MERCHANT_DETAILS_CONTACT, "Contact", "+49 123 456 78"));
        // The DCC lines use fixed rate and amount text rather than values computed from the
        // transaction.
        if (dccTransaction) {
            receipt.addLineItem(new ReceiptLineItem(DCC_CONVERSION_RATE, "Conversion rate", "1 EUR = 1.43 USD"));
            receipt.addLineItem(new ReceiptLineItem(DCC_CONVERTED_AMOUNT_AND_CURRENCY, "DCC Converted Amount", "USD 1.20"));
            receipt.addLineItem(new ReceiptLineItem(DCC_DISCLAIMER, "DCC DISCLAIMER", "DCC Disclaimer Text"));
            receipt.addLineItem(new ReceiptLineItem(DCC_MARKUP, "DCC MARKUP", "DCC Markup Text"));
        }

        if (offline == TransactionMode.ONLINE) {
            receipt.addClearingDetail(new ReceiptLineItem(CLEARING_DETAILS_TRANSACTION_IDENTIFIER, "Transaction", "123456"));
            receipt.addClearingDetail(new ReceiptLineItem(CLEARING_DETAILS_AUTHORIZATION_CODE, "Authorization", "123/456"));
            receipt.addClearingDetail(new ReceiptLineItem(CLEARING_DETAILS_TERMINAL_ID, "Terminal ID", "1E2345"));
        }
    }

    /**
     * Returns true only when the status is APPROVED or ACCEPTED, the payment details require a
     * signature, and the signature type is ON_RECEIPT. The early return skips building the wrapper
     * in all other cases. The payment details must be DefaultPaymentDetails, or the cast fails.
     */
    private boolean requiresSignatureOnReceipt(Transaction transaction) {
        boolean requiresSignature = ((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature();
        boolean hasAuthorisativeStatus = transaction.getStatus() == APPROVED || transaction.getStatus() == ACCEPTED;
        if (!hasAuthorisativeStatus || !requiresSignature) return false;
        PaymentDetailsSignatureWrapper paymentDetailsSignatureWrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        return PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT.equals(paymentDetailsSignatureWrapper.getType());
    }

    /**
     * getDetails() must be non-null; a null tip adjust status gives false.
     */
    private boolean isTipAdjustable(Transaction transaction) {
        return TipAdjustStatus.ADJUSTABLE == transaction.getDetails().getTipAdjustStatus();
    }
}
