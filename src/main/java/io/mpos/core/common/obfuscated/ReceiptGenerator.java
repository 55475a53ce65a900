/*
 * Builds merchant and customer receipts from a completed transaction. Both entry points share
 * createReceipt, which casts the transaction to DefaultTransaction and fills a new DefaultReceipt
 * in four passes: transaction lines, merchant details from the configuration, card payment
 * details, and the acquirer merchant identifier for clearing. Each line comes from a
 * ReceiptLineItemFactory, which attaches the localized label for its key and, for localized items,
 * translates the value. The receipt type only changes the receipt type line and whether a
 * signature line is required.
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
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.Locale;
import java.util.Map;

public class ReceiptGenerator implements ReceiptProvider {

    private final ReceiptLocalization localization;
    /**
     * Built in the constructor from the given locale and localization, so labels, amount formats,
     * dates and times all follow that locale.
     */
    private final ReceiptLineItemFactory lineItemFactory;

    /**
     * Only its merchant details are read. When they are null, the merchant and clearing sections
     * stay empty.
     */
    private final Configuration configuration;

    public ReceiptGenerator(Locale locale, ReceiptLocalization localization, Configuration configuration) {
        this.localization = localization;
        this.configuration = configuration;
        this.lineItemFactory = new ReceiptLineItemFactory(locale, localization);
    }

    @Override
    public Receipt createMerchantReceipt(Transaction transaction) {
        return createReceipt(ReceiptType.MERCHANT, transaction);
    }

    @Override
    public Receipt createCustomerReceipt(Transaction transaction) {
        return createReceipt(ReceiptType.CUSTOMER, transaction);
    }

    private Receipt createReceipt(ReceiptType type, Transaction transaction) {
        // Any Transaction that is not a DefaultTransaction fails here with a ClassCastException.
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

        DefaultReceipt receipt = new DefaultReceipt();

        addTransactionLines(type, receipt, defaultTransaction);
        addMerchantDetails(receipt);
        addPaymentDetails(receipt, defaultTransaction);
        addClearingDetails(receipt, defaultTransaction);

        return receipt;
    }

    private void addTransactionLines(ReceiptType type, DefaultReceipt receipt, DefaultTransaction defaultTransaction) {
        // The enum name, CUSTOMER or MERCHANT, is the value looked up in the localization values.
        receipt.addLineItem(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, defaultTransaction.getCurrency(), defaultTransaction.getAmount()));
        receipt.addLineItem(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.RECEIPT_TYPE, type.name()));
        // The serialized transaction type is the lookup value for localization; a value with no
        // translation is printed as is.
        receipt.addLineItem(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.TRANSACTION_TYPE, TransactionTypeSerializer.getInstance().serialize(defaultTransaction.getType())));
        // Status appears twice: as a localized text line, and under STATUS as the raw enum name.
        receipt.addLineItem(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.STATUS_TEXT, defaultTransaction.getStatus().name()));
        receipt.addLineItem(lineItemFactory.createLineItem(ReceiptLineItemKey.STATUS, defaultTransaction.getStatus().name()));
        receipt.addLineItem(lineItemFactory.createLineItem(ReceiptLineItemKey.SUBJECT, defaultTransaction.getSubject()));
        receipt.addLineItem(lineItemFactory.createLineItem(ReceiptLineItemKey.IDENTIFIER, defaultTransaction.getIdentifier()));
        // Date and time are both derived from the creation timestamp.
        receipt.addLineItem(lineItemFactory.createDateLineItem(defaultTransaction.getCreatedTimestamp()));
        receipt.addLineItem(lineItemFactory.createTimeLineItem(defaultTransaction.getCreatedTimestamp()));
        // A non-null included tip splits the amount into three lines in the transaction currency.
        // Example: an amount of 12.50 with a tip of 2.50 gives tip 2.50, purchase 10.00 (amount
        // minus tip) and total 12.50.
        if (defaultTransaction.getDetails().getIncludedTipAmount() != null) {
            receipt.setTipIncluded(true);
            receipt.addLineItem(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, defaultTransaction.getCurrency(), defaultTransaction.getDetails().getIncludedTipAmount()));
            receipt.addLineItem(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, defaultTransaction.getCurrency(), defaultTransaction.getAmount().subtract(defaultTransaction.getDetails().getIncludedTipAmount())));
            receipt.addLineItem(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, defaultTransaction.getCurrency(), defaultTransaction.getAmount()));
        }


        // Only the merchant copy gets a signature line, and only when SignatureReceiptHelper finds
        // an approved or accepted transaction whose signature belongs on the receipt.
        if (type == ReceiptType.MERCHANT && SignatureReceiptHelper.isSignatureOnReceipt(defaultTransaction)) {
            receipt.setSignatureLineRequired(true);
        }
    }

    private void addClearingDetails(DefaultReceipt receipt, DefaultTransaction defaultTransaction) {
        PaymentDetailsScheme scheme = defaultTransaction.getPaymentDetails().getScheme();
        MerchantDetails merchantDetails = configuration.getMerchantDetails();
        // Without merchant details or a card scheme, no clearing line is added.
        if (merchantDetails == null || scheme == null) {
            return;
        }

        Map<PaymentDetailsScheme, String> identifiers = merchantDetails.getAcquirerIdentifiers();
        // A scheme with no acquirer identifier in the map yields a line whose value is null.
        String merchantId = identifiers.get(scheme);

        // The clearing section holds only this merchant identifier line.
        receipt.addClearingDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.CLEARING_DETAILS_MERCHANT_IDENTIFIER, merchantId));
    }

    private void addPaymentDetails(DefaultReceipt receipt, DefaultTransaction defaultTransaction) {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) defaultTransaction.getPaymentDetails();
        // EMV is tested before magstripe. A source that is null or neither of the two skips every
        // payment line below, including the source, scheme and verification lines.
        if (defaultPaymentDetails.getSource() != null && defaultPaymentDetails.getSource().isEmv()) {
            addIccDetails(receipt, defaultTransaction);
        } else if (defaultPaymentDetails.getSource() != null && defaultPaymentDetails.getSource().isMagstripe()) {
            addMagstripeDetails(receipt, defaultTransaction);
        } else {
            // neither chip nor magstripe: no payment details on the receipt
            return;
        }

        if (defaultPaymentDetails.getSource() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SOURCE, PaymentDetailsSourceSerializer.getInstance().serialize(defaultPaymentDetails.getSource())));
        }

        final PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(defaultPaymentDetails.getScheme());

        final ReceiptDetails receiptDetails = defaultTransaction.getReceiptDetails();
        // The application label from the receipt details takes precedence. The scheme name is used
        // only when there is no label and the scheme is known; for example, no label with scheme
        // UNKNOWN gives no scheme line.
        if (receiptDetails.getApplicationLabel() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, receiptDetails.getApplicationLabel()));
        } else if(defaultPaymentDetails.getScheme() != null && defaultPaymentDetails.getScheme() != PaymentDetailsScheme.UNKNOWN) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, schemesContainer.getSchemeName()));
        }

        // The detailed verification is serialized first and then localized.
        if (defaultPaymentDetails.getCustomerVerificationDetailed() != null) {
            final String customerVerification = PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().serialize(defaultPaymentDetails.getCustomerVerificationDetailed());
            receipt.addPaymentDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION,
                    customerVerification));

        }
    }

    private void addIccDetails(DefaultReceipt receipt, DefaultTransaction defaultTransaction) {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) defaultTransaction.getPaymentDetails();

        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(defaultPaymentDetails);
        IccInformation iccInformation = iccWrapper.getIccInformation();

        final ReceiptDetails receiptDetails = defaultTransaction.getReceiptDetails();
        // Chip lines are the application id, the card sequence number and the masked account, each
        // added only when its source value is present.
        if (receiptDetails.getApplicationId() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_EMV_APPLICATION_ID, receiptDetails.getApplicationId()));
        }
        if (iccWrapper.getCardSequenceNumber() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER, iccWrapper.getCardSequenceNumber()));
        }
        if (iccInformation != null && iccInformation.getMaskedTrack2() != null) {
            // The account number is parsed from the masked track 2 data and masked again by
            // CardHelper before it reaches the receipt.
            final String unmaskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(iccInformation.getMaskedTrack2());
            final String maskedAccountNumber = CardHelper.maskAccountNumber(unmaskedAccountNumber);
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, maskedAccountNumber));
        }
    }

    private void addMagstripeDetails(DefaultReceipt receipt, DefaultTransaction defaultTransaction) {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) defaultTransaction.getPaymentDetails();

        final PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(defaultPaymentDetails);
        final MagstripeInformation magstripeInformation = magstripeWrapper.getMagstripeInformation();

        // Magstripe cards contribute only the masked account line, built the same way as for chip
        // cards.
        if (magstripeInformation != null && magstripeInformation.getMaskedTrack2() != null) {
            final String unmaskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(magstripeInformation.getMaskedTrack2());
            final String maskedAccountNumber = CardHelper.maskAccountNumber(unmaskedAccountNumber);
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, maskedAccountNumber));
        }
    }

    private void addMerchantDetails(DefaultReceipt receipt) {
        MerchantDetails merchantDetails = configuration.getMerchantDetails();

        // No merchant details means no merchant lines; addClearingDetails skips its line for the
        // same reason.
        if (merchantDetails == null) {
            return;
        }

        // All seven lines are added in this fixed order, even when a value is null.
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, merchantDetails.getPublicName()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, merchantDetails.getAddress()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, merchantDetails.getZip()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, merchantDetails.getCity()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, merchantDetails.getCountry()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, merchantDetails.getContact()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION, merchantDetails.getAdditionalInformation()));
    }
}
