/*
 * Static helpers for card payments. They read how the cardholder was verified, copy EMV values
 * from ICC TLV data onto a transaction's receipt, check whether the accessory's PIN encryption is
 * ready, and add a terminal verification results entry to contactless Visa-family ARQC data that
 * lacks one. Each method works only on the transaction, payment details or accessory passed in.
 * The class keeps no state apart from the public maxRetryCount.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionStatusInformation;
import io.mpos.specs.helper.ByteHelper;

public class PaymentHelper {

    /**
     * Public and non-final, so any code can change it at runtime; no method in this class reads
     * it.
     */
    public static int maxRetryCount = 50;

    static boolean isPinOnlineVerified(DefaultTransaction transaction) {
        // The cast assumes the transaction holds DefaultPaymentDetails; any other type causes a
        // ClassCastException.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        // Only PIN_ONLINE yields true. The listed cases and default, which covers any other value,
        // yield false. A null value makes the switch throw NullPointerException.
        switch (paymentDetails.getCustomerVerificationDetailed()) {

            case PIN_ONLINE: // online PIN verified
                return true;

            case UNKNOWN:
            case SIGNATURE:
            case NONE:
            case CUSTOMER_DEVICE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
            default:
                return false;
        }
    }

    static boolean requiresCustomerIdentification(DefaultTransaction transaction) {
        return transaction.isCustomerIdentificationRequired();
    }

    @SuppressWarnings("WeakerAccess")
    public static void applyIccReceiptDetails(
            final Object[] dataTlv,
            final DefaultTransaction transaction) {

        ReceiptDetails receiptDetails = transaction.getReceiptDetails();

        // Without a receipt nothing is written, not even the application label or id.
        if (receiptDetails == null) {
            return;
        }

        PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());

        String applicationLabel = paymentDetails.getApplicationName();
        receiptDetails.setApplicationLabel(applicationLabel);

        // The application identifier bytes are stored on the receipt as the hex string that
        // ByteHelper produces.
        String applicationId = ByteHelper.toHexShortString(paymentDetails.getApplicationIdentifier());
        receiptDetails.setApplicationId(applicationId);

        // Label and id are already set at this point, so a null TLV array still leaves them on the
        // receipt.
        if (dataTlv == null) {
            return;
        }

        // Items that are not PrimitiveTlv are skipped. If a tag appears more than once, each match
        // overwrites the receipt field, so the last occurrence wins.
        for (Object item : dataTlv) {

            if (item instanceof PrimitiveTlv) {

                PrimitiveTlv primitiveTlv = (PrimitiveTlv) item;
                if (primitiveTlv.hasThisTag(TagTransactionStatusInformation.TAG_BYTES)) {
                    TagTransactionStatusInformation tlv =
                            TagTransactionStatusInformation.wrap(primitiveTlv);
                    receiptDetails.setTransactionStatusInformation(tlv.getValueAsString());

                } else if (primitiveTlv.hasThisTag(TagTerminalVerificationResults.TAG_BYTES)) {
                    TagTerminalVerificationResults tlv =
                            TagTerminalVerificationResults.wrap(primitiveTlv);
                    receiptDetails.setTerminalVerificationResult(tlv.getValueAsString());

                } else if (primitiveTlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                    TagAuthorisationResponseCode tlv =
                            TagAuthorisationResponseCode.wrap(primitiveTlv);
                    receiptDetails.setAuthorizationCode(tlv.getValueAsString());

                }
            }
        }
    }

    public static boolean isPinStateReady(PaymentAccessory paymentAccessory) {
        // Casts to AbstractPaymentAccessory and is true only when the PIN state is exactly READY.
        return (((AbstractPaymentAccessory) paymentAccessory).getEncryptionDetails().getPinState() == EncryptionDetailsState.READY);
    }

    public static void addMissingTerminalVerificationResult(PaymentDetails paymentDetails) {

        // Only contactless sources, NFC_ICC and NFC_MAGSTRIPE, are considered; contact and other
        // sources are left untouched.
        if (paymentDetails.getSource() != PaymentDetailsSource.NFC_ICC && paymentDetails.getSource() != PaymentDetailsSource.NFC_MAGSTRIPE) {
            return;
        }

        // A missing scheme counts as not Visa family, so nothing is added.
        if (paymentDetails.getScheme() == null || !paymentDetails.getScheme().isVisaFamily()) {
            return;
        }

        PaymentDetailsIccWrapper wrap = new PaymentDetailsIccWrapper(paymentDetails);

        // With no ARQC data there is nothing to extend.
        if (wrap.getDataArqc() == null) {
            return;
        }

        Object tlv = TLVHelper.findFirstItemInArray(TagTerminalVerificationResults.TAG_BYTES, wrap.getDataArqc());

        // An existing terminal verification results entry is kept as is, so repeated calls add at
        // most one entry.
        if (tlv != null) {
            return;
        }

        String hexString = "0000000000"; // all-zero terminal verification results
        byte[] newTerminalVerificationResult = ByteHelper.fromHexString(hexString);
        PrimitiveTlv primitive = new PrimitiveTlv(TagTerminalVerificationResults.TAG_BYTES, newTerminalVerificationResult);

        // Appends the new TLV to the current ARQC array and stores the result back through the
        // wrapper's setter.
        wrap.setDataArqc(TLVHelper.getExtendedWithTlvObject(wrap.getDataArqc(), primitive));
    }
}
