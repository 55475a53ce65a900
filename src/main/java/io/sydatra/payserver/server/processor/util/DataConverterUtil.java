/*
 * Copies payment SDK objects into the server's own message data classes, field by field:
 * transactions, submitted offline transactions, configuration and barcode scans.
 * convertTransaction is the main entry and fans out to private helpers for nested parts such as
 * card, payment, refund and receipt details. The submitted-transaction path reuses the same
 * status-details helper. Most converters map a null input to null, so an absent nested part stays
 * absent in the output; the verification-results and barcode converters and the receipt's detail
 * lists are read without such a guard. No state is kept, and each non-null call builds a new data
 * object.
 */
package io.sydatra.payserver.server.processor.util;

import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.helper.TimeHelper;
import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.GiftCardDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;
import io.mpos.transactions.offline.SubmittedTransaction;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.sydatra.payserver.bridge.model.message.scan.BarcodeDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.CardDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.ConfigurationDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.DccDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.GiftCardDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.PaymentDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.ReceiptData;
import io.sydatra.payserver.bridge.model.message.transaction.ReceiptLineItemData;
import io.sydatra.payserver.bridge.model.message.transaction.RefundDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.RefundTransactionData;
import io.sydatra.payserver.bridge.model.message.transaction.ShopperDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.SubmittedRefundDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.SubmittedRefundTransactionData;
import io.sydatra.payserver.bridge.model.message.transaction.SubmittedTransactionData;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionData;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionStatusDetailsData;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionVerificationResultsData;

import java.util.List;
import java.util.stream.Collectors;

public final class DataConverterUtil {

    /**
     * Private so the class is used only through its static converters.
     */
    private DataConverterUtil() {}


    /**
     * Builds a TransactionData by copying scalar fields directly and passing each nested object
     * through its own converter, so a null nested part becomes a null field. The includeReceipts
     * flag decides whether the customer and merchant receipts are converted at all; with false,
     * both receipt fields are never set and keep the data class's defaults.
     */
    public static TransactionData convertTransaction(Transaction transaction, boolean includeReceipts) {
        // A null transaction yields null rather than an empty data object.
        if (transaction == null) {
            return null;
        }

        TransactionData transactionData = new TransactionData();
        transactionData.setAmount(transaction.getAmount());
        transactionData.setCaptured(transaction.isCaptured());
        transactionData.setCardDetails(convertCardDetails(transaction.getCardDetails()));
        transactionData.setGiftCardDetails(convertGiftCardDetails(transaction.getGiftCardDetails()));
        transactionData.setCreatedTimestamp(transaction.getCreatedTimestamp());
        // The SDK time zone is stored as the offset string TimeHelper produces, not as a time zone
        // object.
        transactionData.setCreatedTimeZone(TimeHelper.timeZoneToOffsetString(transaction.getCreatedTimeZone()));
        transactionData.setCurrency(transaction.getCurrency());
        transactionData.setCustomIdentifier(transaction.getCustomIdentifier());
        transactionData.setDetails(convertTransactionDetails(transaction.getDetails()));
        transactionData.setIdentifier(transaction.getIdentifier());
        transactionData.setPaymentDetails(convertPaymentDetails(transaction.getPaymentDetails()));
        transactionData.setReferencedTransactionIdentifier(transaction.getReferencedTransactionIdentifier());
        transactionData.setRefundDetails(convertRefundDetails(transaction.getRefundDetails()));
        transactionData.setShopperDetails(convertShopperDetails(transaction.getShopperDetails()));
        transactionData.setStatementDescriptor(transaction.getStatementDescriptor());
        transactionData.setStatus(transaction.getStatus());
        transactionData.setSubject(transaction.getSubject());
        transactionData.setType(transaction.getType());
        transactionData.setMode(transaction.getMode());
        transactionData.setDccDetails(convertDccDetails(transaction.getDccDetails()));
        // This converter has no null check of its own, so a transaction whose verification results
        // are null fails here with a NullPointerException.
        transactionData.setTransactionVerificationResults(convertVerificationResults(transaction.getVerificationResults()));

        if (includeReceipts) {
            transactionData.setCustomerReceipt(convertReceipt(transaction.getCustomerReceipt()));
            transactionData.setMerchantReceipt(convertReceipt(transaction.getMerchantReceipt()));
        }

        return transactionData;
    }

    /**
     * Copies the AVS street, AVS zip code and CVV results. There is no null guard, so the argument
     * must be non-null; a null one throws NullPointerException at the first getter.
     */
    public static TransactionVerificationResultsData convertVerificationResults(TransactionVerificationResults verificationResultDetails) {
        TransactionVerificationResultsData transactionVerificationResultsData = new TransactionVerificationResultsData();
        transactionVerificationResultsData.setAvsStreetResult(verificationResultDetails.getAvsStreetResult());
        transactionVerificationResultsData.setAvsZipCodeResult(verificationResultDetails.getAvsZipCodeResult());
        transactionVerificationResultsData.setCvvResult(verificationResultDetails.getCvvResult());

        return transactionVerificationResultsData;
    }

    /**
     * Always returns null: it passes null to the one-argument overload, whose null check returns
     * null at once.
     */
    public static
    SubmittedTransactionData convertSubmittedTransaction() {
        return convertSubmittedTransaction(null);
    }

    /**
     * Copies the identifier and converts the nested status and refund details; each nested part
     * that is null comes out as null.
     */
    public static SubmittedTransactionData convertSubmittedTransaction(SubmittedTransaction transaction) {
        if (transaction == null) {
            return null;
        }

        SubmittedTransactionData submittedTransactionData = new SubmittedTransactionData();
        submittedTransactionData.setIdentifier(transaction.getIdentifier());
        submittedTransactionData.setStatusDetails(convertStatusDetails(transaction.getStatusDetails()));
        submittedTransactionData.setRefundDetails(convertSubmittedRefundDetails(transaction.getRefundDetails()));

        return submittedTransactionData;
    }

    /**
     * Copies the refund status, then converts the submitted refund transactions one by one,
     * keeping list order.
     */
    public static
    SubmittedRefundDetailsData convertSubmittedRefundDetails(SubmittedRefundDetails details) {
        if (details == null) {
            return null;
        }

        SubmittedRefundDetailsData submittedRefundDetailsData = new SubmittedRefundDetailsData();
        submittedRefundDetailsData.setStatus(details.getStatus());

        // A null or empty list leaves refund transactions unset instead of setting an empty list,
        // so the output does not tell the two cases apart. A list of two entries gives a list of
        // two converted entries, and a null element becomes a null entry through
        // convertSubmittedRefundTransaction.
        if (details.getRefundTransactions() != null && !details.getRefundTransactions().isEmpty()) {
            List<SubmittedRefundTransactionData> refundTransactions = details.getRefundTransactions()
                    .stream()
                    .map(refundTransaction -> convertSubmittedRefundTransaction(refundTransaction))
                    .collect(Collectors.toList());

            submittedRefundDetailsData.setRefundTransactions(refundTransactions);
        }

        return submittedRefundDetailsData;
    }

    /**
     * Converts one submitted refund transaction, sharing convertStatusDetails with the transaction
     * and refund paths so status details look the same everywhere.
     */
    public static SubmittedRefundTransactionData convertSubmittedRefundTransaction(SubmittedRefundTransaction refundTransaction) {
        if (refundTransaction == null) {
            return null;
        }

        SubmittedRefundTransactionData transactionData = new SubmittedRefundTransactionData();
        transactionData.setIdentifier(refundTransaction.getIdentifier());
        transactionData.setStatusDetails(convertStatusDetails(refundTransaction.getStatusDetails()));

        return transactionData;
    }

    /**
     * Null input gives null; otherwise only the offline module status is carried over, into the
     * offlineMode field.
     */
    public static ConfigurationDetailsData convertConfigurationDetails(ConfigurationDetails configurationDetails) {
        if (configurationDetails == null) {
            return null;
        }

        ConfigurationDetailsData configurationDetailsData = new ConfigurationDetailsData();
        configurationDetailsData.setOfflineMode(configurationDetails.getOfflineModuleStatus());

        return configurationDetailsData;
    }

    /**
     * Copies only the barcode value; there is no null check, so a null argument throws
     * NullPointerException.
     */
    public static BarcodeDetailsData convertBarcodeDetails(BarcodeDetails barcodeDetails) {
        BarcodeDetailsData barcodeDetailsData = new BarcodeDetailsData();
        barcodeDetailsData.setBarcode(barcodeDetails.getBarcode());

        return barcodeDetailsData;
    }

    /**
     * Copies the shopper identifier and email; null in gives null out.
     */
    private static ShopperDetailsData convertShopperDetails(ShopperDetails shopperDetails) {
        if (shopperDetails == null) {
            return null;
        }

        ShopperDetailsData shopperDetailsData = new ShopperDetailsData();
        shopperDetailsData.setIdentifier(shopperDetails.getIdentifier());
        shopperDetailsData.setEmail(shopperDetails.getEmail());

        return shopperDetailsData;
    }

    /**
     * Field-by-field copy used by convertTransaction for the card part: holder name, expiry month
     * and year, fingerprint, numeric country code, masked number and scheme. Null details give a
     * null card field.
     */
    private static CardDetailsData convertCardDetails(CardDetails cardDetails) {
        if (cardDetails == null) {
            return null;
        }

        CardDetailsData cardDetailsData = new CardDetailsData();
        cardDetailsData.setCardHolderName(cardDetails.getCardHolderName());
        cardDetailsData.setExpiryMonth(cardDetails.getExpiryMonth());
        cardDetailsData.setExpiryYear(cardDetails.getExpiryYear());
        cardDetailsData.setFingerprint(cardDetails.getFingerprint());
        cardDetailsData.setCountryCodeNumeric(cardDetails.getCountryCodeNumeric());
        cardDetailsData.setMaskedCardNumber(cardDetails.getMaskedCardNumber());
        cardDetailsData.setScheme(cardDetails.getScheme());

        return cardDetailsData;
    }

    /**
     * Copies current and previous balance, currency and expiry date; null details give a null gift
     * card field.
     */
    private static GiftCardDetailsData convertGiftCardDetails(GiftCardDetails giftCardDetails) {
        if (giftCardDetails == null) {
            return null;
        }

        GiftCardDetailsData giftCardDetailsData = new GiftCardDetailsData();
        giftCardDetailsData.setCurrentBalance(giftCardDetails.getCurrentBalance());
        giftCardDetailsData.setPreviousBalance(giftCardDetails.getPreviousBalance());
        giftCardDetailsData.setCurrency(giftCardDetails.getCurrency());
        giftCardDetailsData.setExpiryDate(giftCardDetails.getExpiryDate());

        return giftCardDetailsData;
    }

    /**
     * Copies application fee, included tip amount, metadata and tip-adjust status; null gives
     * null.
     */
    private static TransactionDetailsData convertTransactionDetails(TransactionDetails transactionDetails) {
        if (transactionDetails == null) {
            return null;
        }

        TransactionDetailsData transactionDetailsData = new TransactionDetailsData();
        transactionDetailsData.setApplicationFee(transactionDetails.getApplicationFee());
        transactionDetailsData.setIncludedTipAmount(transactionDetails.getIncludedTipAmount());
        transactionDetailsData.setMetadata(transactionDetails.getMetadata());
        transactionDetailsData.setTipAdjustStatus(transactionDetails.getTipAdjustStatus());

        return transactionDetailsData;
    }

    /**
     * Copies customer verification, masked account number, scheme and source; null gives null.
     */
    private static PaymentDetailsData convertPaymentDetails(PaymentDetails paymentDetails) {
        if (paymentDetails == null) {
            return null;
        }

        PaymentDetailsData paymentDetailsData = new PaymentDetailsData();
        paymentDetailsData.setCustomerVerification(paymentDetails.getCustomerVerification());
        paymentDetailsData.setMaskedAccountNumber(paymentDetails.getMaskedAccountNumber());
        paymentDetailsData.setScheme(paymentDetails.getScheme());
        paymentDetailsData.setSource(paymentDetails.getSource());

        return paymentDetailsData;
    }

    /**
     * Copies process and status, then converts the refund transaction list through
     * convertRefundTransactions. That helper keeps a null list null and an empty list empty.
     */
    private static RefundDetailsData convertRefundDetails(RefundDetails refundDetails) {
        if (refundDetails == null) {
            return null;
        }

        RefundDetailsData refundDetailsData = new RefundDetailsData();
        refundDetailsData.setProcess(refundDetails.getProcess());
        refundDetailsData.setStatus(refundDetails.getStatus());
        refundDetailsData.setRefundTransactions(convertRefundTransactions(refundDetails.getRefundTransactions()));

        return refundDetailsData;
    }

    /**
     * Copies status, status details, converted amount and currency, markup and rate directly. Its
     * status details value is set as returned and is not passed through convertStatusDetails.
     */
    private static DccDetailsData convertDccDetails(DccDetails dccDetails) {
        if (dccDetails == null) {
            return null;
        }

        DccDetailsData dccDetailsData = new DccDetailsData();
        dccDetailsData.setStatus(dccDetails.getStatus());
        dccDetailsData.setStatusDetails(dccDetails.getStatusDetails());
        dccDetailsData.setConvertedAmount(dccDetails.getConvertedAmount());
        dccDetailsData.setConvertedCurrency(dccDetails.getConvertedCurrency());
        dccDetailsData.setMarkup(dccDetails.getMarkup());
        dccDetailsData.setRate(dccDetails.getRate());

        return dccDetailsData;
    }

    /**
     * Maps each refund transaction to a RefundTransactionData in list order. A null list gives
     * null and an empty list gives an empty list, unlike convertSubmittedRefundDetails, which
     * leaves its field unset for empty input. Elements are read without a null check, so every
     * element must be non-null.
     */
    private static List<RefundTransactionData> convertRefundTransactions(List<RefundTransaction> refundTransactions) {
        if (refundTransactions == null) {
            return null;
        }

        return refundTransactions
                .stream()
                .map(refundTransaction -> {
                    RefundTransactionData refundTransactionData = new RefundTransactionData();
                    refundTransactionData.setIdentifier(refundTransaction.getIdentifier());
                    refundTransactionData.setCreatedTimestamp(refundTransaction.getCreatedTimestamp());
                    refundTransactionData.setAmount(refundTransaction.getAmount());
                    refundTransactionData.setCurrency(refundTransaction.getCurrency());
                    refundTransactionData.setCode(refundTransaction.getCode());
                    refundTransactionData.setStatus(refundTransaction.getStatus());
                    // Nested status details go through the shared converter, so a null value stays
                    // null here.
                    refundTransactionData.setStatusDetails(convertStatusDetails(refundTransaction.getStatusDetails()));
                    refundTransactionData.setType(refundTransaction.getType());

                    return refundTransactionData;
                })
                .collect(Collectors.toList());
    }

    /**
     * Shared by the transaction, refund and submitted-transaction converters to copy code,
     * description and developer description; null gives null.
     */
    private static TransactionStatusDetailsData convertStatusDetails(TransactionStatusDetails statusDetails) {
        if (statusDetails == null) {
            return null;
        }

        TransactionStatusDetailsData transactionStatusDetailsData = new TransactionStatusDetailsData();
        transactionStatusDetailsData.setCode(statusDetails.getCode());
        transactionStatusDetailsData.setDescription(statusDetails.getDescription());
        transactionStatusDetailsData.setDeveloperDescription(statusDetails.getDeveloperDescription());

        return transactionStatusDetailsData;
    }

    /**
     * Copies the tip-line and signature-line flags, then fills the data list from twelve single
     * line items and the three detail sections from their lists.
     */
    private static ReceiptData convertReceipt(Receipt receipt) {
        if (receipt == null) {
            return null;
        }

        ReceiptData receiptData = new ReceiptData();
        receiptData.setTipLineRequired(receipt.isTipLineRequired());
        receiptData.setSignatureLineRequired(receipt.isSignatureLineRequired());
        // These addToData calls run in a fixed order, from receipt type first to DCC markup last,
        // so the data list follows this sequence. A missing line item is converted to null before
        // it is added.
        receiptData.addToData(convertReceiptLineItem(receipt.getReceiptType()));
        receiptData.addToData(convertReceiptLineItem(receipt.getTransactionType()));
        receiptData.addToData(convertReceiptLineItem(receipt.getSubject()));
        receiptData.addToData(convertReceiptLineItem(receipt.getIdentifier()));
        receiptData.addToData(convertReceiptLineItem(receipt.getAmountAndCurrency()));
        receiptData.addToData(convertReceiptLineItem(receipt.getDate()));
        receiptData.addToData(convertReceiptLineItem(receipt.getTime()));
        receiptData.addToData(convertReceiptLineItem(receipt.getStatusText()));
        receiptData.addToData(convertReceiptLineItem(receipt.getDccConversionRate()));
        receiptData.addToData(convertReceiptLineItem(receipt.getDccConvertedAmountAndCurrency()));
        receiptData.addToData(convertReceiptLineItem(receipt.getDccDisclaimer()));
        receiptData.addToData(convertReceiptLineItem(receipt.getDccMarkup()));

        // The text lines are set as returned, without conversion.
        receiptData.setLines(receipt.getLines());
        // The payment, clearing and merchant detail lists are iterated without a null check, so
        // each must be non-null; their items keep source order.
        receipt.getPaymentDetails().forEach(lineItem -> {receiptData.addToPaymentDetails(convertReceiptLineItem(lineItem));});
        receipt.getClearingDetails().forEach(lineItem -> {receiptData.addToClearingDetails(convertReceiptLineItem(lineItem));});
        receipt.getMerchantDetails().forEach(lineItem -> {receiptData.addToMerchantDetails(convertReceiptLineItem(lineItem));});

        return receiptData;
    }

    /**
     * Copies key, label and value; a null item gives null, which convertReceipt passes on to its
     * add methods.
     */
    private static ReceiptLineItemData convertReceiptLineItem(ReceiptLineItem receiptLineItem) {
        if (receiptLineItem == null) {
            return null;
        }

        ReceiptLineItemData receiptLineItemData = new ReceiptLineItemData();
        receiptLineItemData.setKey(receiptLineItem.getKey());
        receiptLineItemData.setLabel(receiptLineItem.getLabel());
        receiptLineItemData.setValue(receiptLineItem.getValue());

        return receiptLineItemData;
    }
}
