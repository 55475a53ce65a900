/*
 * Builds merchant and customer receipts for a transaction by filling a DefaultReceipt with labeled
 * line items. Both public entry points go through buildReceipt, which casts to DefaultTransaction
 * and then adds core items, merchant details, payment details and clearing details in that order.
 * Every item comes from the shared ReceiptLineItemBuilder, which takes labels and, for localized
 * items, translated values from the ReceiptLocalization. Merchant and clearing data are read from
 * the Configuration on each call. The two receipt kinds differ only in the RECEIPT_TYPE value and
 * in the signature-line flag, which only the merchant path can set.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsCustomerVerificationDetailedSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.Locale;

public class DefaultReceiptGenerator implements ReceiptGenerator {

    private final ReceiptLocalization receiptLocalization;
    /**
     * Built once in the constructor from the same locale and localization, so every receipt from
     * this generator uses the same formatting and label tables.
     */
    private final ReceiptLineItemBuilder receiptLineItemBuilder;
    /**
     * Queried anew for each receipt, so merchant and clearing details reflect whatever
     * MerchantDetails the configuration holds at generation time; a null MerchantDetails skips
     * both sections.
     */
    private final Configuration configuration;

    /**
     * The locale is not kept here; it only reaches the line item builder, which uses it for
     * amount, date and time formatting.
     */
    public DefaultReceiptGenerator(Locale locale, ReceiptLocalization receiptLocalization, Configuration configuration) {
        this.receiptLocalization = receiptLocalization;
        this.configuration = configuration;
        this.receiptLineItemBuilder = new ReceiptLineItemBuilder(locale, receiptLocalization);
    }

    @Override
    public Receipt createMerchantReceipt(BaseTransaction transaction) {
        return buildReceipt(ReceiptType.MERCHANT, transaction);
    }

    @Override
    public Receipt createCustomerReceipt(BaseTransaction transaction) {
        return buildReceipt(ReceiptType.CUSTOMER, transaction);
    }

    /**
     * The cast fails with a ClassCastException for any BaseTransaction that is not a
     * DefaultTransaction, so callers must pass that type.
     */
    private Receipt buildReceipt(ReceiptType receiptType, BaseTransaction transaction) {
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
        DefaultReceipt receipt = new DefaultReceipt();
        addCoreItems(receiptType, receipt, defaultTransaction);
        addMerchantDetails(receipt);
        addPaymentDetails(receipt, defaultTransaction);
        addClearingDetails(receipt, defaultTransaction);
        return receipt;
    }

    private void addCoreItems(ReceiptType receiptType, DefaultReceipt receipt, DefaultTransaction transaction) {
        receipt.addLineItem(receiptLineItemBuilder.createAmountLineItem(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, transaction.getCurrency(), transaction.getAmount()));
        // receiptType.name() yields "MERCHANT" or "CUSTOMER"; createLocalizedLineItem swaps it for
        // a translation when the RECEIPT_TYPE value table has one, and otherwise prints the raw
        // name.
        receipt.addLineItem(receiptLineItemBuilder.createLocalizedLineItem(ReceiptLineItemKey.RECEIPT_TYPE, receiptType.name()));
        receipt.addLineItem(receiptLineItemBuilder.createLocalizedLineItem(ReceiptLineItemKey.TRANSACTION_TYPE, TransactionTypeSerializer.getInstance().serialize(transaction.getType())));
        // The status appears twice: STATUS_TEXT carries the localized wording for display, while
        // STATUS on the next line keeps the raw enum name.
        receipt.addLineItem(receiptLineItemBuilder.createLocalizedLineItem(ReceiptLineItemKey.STATUS_TEXT, transaction.getStatus().name()));
        receipt.addLineItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.STATUS, transaction.getStatus().name()));
        receipt.addLineItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.SUBJECT, transaction.getSubject()));
        receipt.addLineItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.IDENTIFIER, transaction.getIdentifier()));
        // Date and time are two separate items formatted from the same creation timestamp with the
        // builder's locale.
        receipt.addLineItem(receiptLineItemBuilder.createDateLineItem(transaction.getCreatedTimestamp()));
        receipt.addLineItem(receiptLineItemBuilder.createTimeLineItem(transaction.getCreatedTimestamp()));

        // The transaction amount already includes the tip, so the purchase amount is derived by
        // subtraction; for example, an amount of 10.00 with a tip of 1.50 gives tip 1.50, purchase
        // 8.50 and total 10.00. AMOUNT_AND_CURRENCY and TOTAL show the same figure.
        if (transaction.getDetails().getIncludedTipAmount() != null) {
            receipt.setTipIncluded(true);
            receipt.addLineItem(receiptLineItemBuilder.createAmountLineItem(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, transaction.getCurrency(), transaction.getDetails().getIncludedTipAmount()));
            receipt.addLineItem(receiptLineItemBuilder.createAmountLineItem(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, transaction.getCurrency(), transaction.getAmount().subtract(transaction.getDetails().getIncludedTipAmount())));
            receipt.addLineItem(receiptLineItemBuilder.createAmountLineItem(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, transaction.getCurrency(), transaction.getAmount()));
        }

        // Only merchant receipts can require a signature line. The flag is only ever set to true
        // here, so in every other case the receipt keeps its default.
        if (receiptType == ReceiptType.MERCHANT) {
            boolean requiredSignatureOnReceipt = ReceiptSignatureChecker.requiresSignatureOnReceipt(transaction);
            if (requiredSignatureOnReceipt) {
                receipt.setSignatureLineRequired(true);
            }
        }

    }

    /**
     * A clearing item is added whenever both merchant details and a scheme exist, whatever value
     * the acquirer identifier lookup returns for that scheme.
     */
    private void addClearingDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        MerchantDetails merchantDetails = configuration.getMerchantDetails();
        if (merchantDetails != null && scheme != null) {
            String id = merchantDetails.getAcquirerIdentifiers().get(scheme);
            receipt.addClearingDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.CLEARING_DETAILS_MERCHANT_IDENTIFIER, id));
        }
    }

    /**
     * EMV is checked before magstripe. Any other source, or a null source, returns before the
     * source, scheme/label and verification items, so such receipts carry no payment details at
     * all.
     */
    private void addPaymentDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        if (paymentDetails.getSource() != null && paymentDetails.getSource().isEmv()) {
            addIccDetails(receipt, transaction);
        } else if (paymentDetails.getSource() != null && paymentDetails.getSource().isMagstripe()) {
            addMagstripeDetails(receipt, transaction);
        } else {
            // other sources get no payment details on the receipt
            return;
        }

        if (paymentDetails.getSource() != null) {
            String localizedSource = PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetails.getSource());
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLocalizedLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SOURCE, localizedSource));
        }

        // The container is used only to supply the scheme name when the receipt details have no
        // application label.
        PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(paymentDetails.getScheme());
        ReceiptDetails receiptDetails = transaction.getReceiptDetails();

        // The application label from the receipt details takes precedence. The scheme name is
        // shown only when the scheme is present and not UNKNOWN; otherwise no scheme-or-label item
        // is added.
        if (receiptDetails.getApplicationLabel() != null) {
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, receiptDetails.getApplicationLabel()));
        } else if (paymentDetails.getScheme() != null && !PaymentDetailsScheme.UNKNOWN.equals(paymentDetails.getScheme())) {
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, container.getSchemeName()));
        }

        // The verification method is serialized first and then translated through the localization
        // tables for PAYMENT_DETAILS_CUSTOMER_VERIFICATION.
        if (paymentDetails.getCustomerVerificationDetailed() != null) {
            String localizedVerification = PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().serialize(paymentDetails.getCustomerVerificationDetailed());
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLocalizedLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION, localizedVerification));
        }
    }

    /**
     * Adds up to three chip items: the application ID from the receipt details, the card sequence
     * number, and the masked account number. Each one is skipped when its source value is null.
     */
    private void addIccDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        IccInformation iccInformation = iccWrapper.getIccInformation();
        ReceiptDetails receiptDetails = transaction.getReceiptDetails();
        if (receiptDetails.getApplicationId() != null) {
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_EMV_APPLICATION_ID, receiptDetails.getApplicationId()));
        }

        if (iccWrapper.getCardSequenceNumber() != null) {
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER, iccWrapper.getCardSequenceNumber()));
        }

        // The account number is parsed out of the already-masked track 2 and then passed through
        // CardHelper's masking again before it is printed.
        if (iccInformation != null && iccInformation.getMaskedTrack2() != null) {
            String track2 = iccInformation.getMaskedTrack2();
            String accountNumber = CardHelper.parseAccountNumberFromTrack2(track2);
            String maskedAccountNumber = CardHelper.maskAccountNumber(accountNumber);
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, maskedAccountNumber));
        }
    }

    /**
     * Uses the same track 2 parse-and-mask path as the chip case, but magstripe receipts carry no
     * application ID or sequence number.
     */
    private void addMagstripeDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        MagstripeInformation magstripeInformation = magstripeWrapper.getMagstripeInformation();
        if (magstripeInformation != null && magstripeInformation.getMaskedTrack2() != null) {
            String track2 = magstripeInformation.getMaskedTrack2();
            String accountNumber = CardHelper.parseAccountNumberFromTrack2(track2);
            String maskedAccountNumber = CardHelper.maskAccountNumber(accountNumber);
            receipt.addPaymentDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, maskedAccountNumber));
        }
    }

    /**
     * With no merchant details, the receipt has no merchant section. Otherwise all seven fields
     * are added in this order, each one even if its value is null.
     */
    private void addMerchantDetails(DefaultReceipt receipt) {
        MerchantDetails merchantDetails = configuration.getMerchantDetails();
        if (merchantDetails == null) {
            return;
        }
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, merchantDetails.getPublicName()));
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, merchantDetails.getAddress()));
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, merchantDetails.getZip()));
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, merchantDetails.getCity()));
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, merchantDetails.getCountry()));
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, merchantDetails.getContact()));
        receipt.addMerchantDetailsItem(receiptLineItemBuilder.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION, merchantDetails.getAdditionalInformation()));
    }

}
