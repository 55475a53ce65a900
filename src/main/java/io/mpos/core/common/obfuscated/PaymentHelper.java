/*
 * Static helpers for card transactions. They decide from the detailed verification method whether
 * online PIN is needed, copy the application and EMV tag values from ICC data into the receipt,
 * and check the accessory's PIN encryption state. For contactless Visa-family cards, they also
 * append a Terminal Verification Results tag to the ARQC data when it is missing. Each helper
 * reads or mutates only the transaction, payment details or accessory passed in.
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

    public static int defaultValue = 50;

    /**
     * Only PIN_ONLINE yields true; every other value falls through to false. The payment details
     * must be a DefaultPaymentDetails, and a null verification value makes the switch throw
     * NullPointerException.
     */
    static boolean isOnlinePinRequired(DefaultTransaction transaction) {
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
        switch (details.getCustomerVerificationDetailed()) {
            case PIN_ONLINE:
                return true;
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case SIGNATURE:
            case NONE:
            case CUSTOMER_DEVICE:
            case UNKNOWN:
                return false;
        }
        return false;
    }

    static boolean requiresCustomerIdentification(DefaultTransaction transaction) {
        return transaction.isCustomerIdentificationRequired();
    }

    /**
     * Receipt fields are filled only when the transaction already has receipt details. The
     * application label and hex AID are set even when iccData is null, while the tag loop needs a
     * non-null array.
     */
    public static void applyReceiptDetailsFromIccData(Object[] iccData, DefaultTransaction transaction) {
        ReceiptDetails details = transaction.getReceiptDetails();
        if (details == null) {
            return;
        }
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        details.setApplicationLabel(wrapper.getApplicationName());
        details.setApplicationId(ByteHelper.toHexShortString(wrapper.getApplicationIdentifier()));
        if (iccData == null) {
            return;
        }
        // Entries that are not PrimitiveTlv, and unrecognised tags, are skipped. If a tag appears
        // more than once, the last occurrence wins, because each match overwrites the receipt
        // field.
        for (Object data : iccData) {
            if (data instanceof PrimitiveTlv) {
                PrimitiveTlv iccDatum = (PrimitiveTlv) data;
                if (iccDatum.hasThisTag(TagTransactionStatusInformation.TAG_BYTES)) {
                    details.setTransactionStatusInformation(TagTransactionStatusInformation.wrap(iccDatum).getValueAsString());
                } else if (iccDatum.hasThisTag(TagTerminalVerificationResults.TAG_BYTES)) {
                    details.setTerminalVerificationResult(TagTerminalVerificationResults.wrap(iccDatum).getValueAsString());
                } else if (iccDatum.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                    details.setAuthorizationCode(TagAuthorisationResponseCode.wrap(iccDatum).getValueAsString());
                }
            }
        }
    }

    /**
     * Assumes the accessory is an AbstractPaymentAccessory with encryption details; any PIN state
     * other than READY gives false.
     */
    public static boolean isPinReady(PaymentAccessory accessory) {
        return ((AbstractPaymentAccessory) accessory).getEncryptionDetails().getPinState() == EncryptionDetailsState.READY;
    }

    /**
     * Acts only for NFC ICC or NFC magstripe sources that have a Visa-family scheme and existing
     * ARQC data. Otherwise, or when a TVR tag is already present, the data is left unchanged.
     */
    public static void ensureTerminalVerificationResults(PaymentDetails paymentDetails) {
        if (paymentDetails.getSource() == PaymentDetailsSource.NFC_ICC || paymentDetails.getSource() == PaymentDetailsSource.NFC_MAGSTRIPE) {
            if (paymentDetails.getScheme() != null && paymentDetails.getScheme().isVisaFamily()) {
                PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
                if (paymentDetailsIccWrapper.getDataArqc() == null) {
                    return;
                }
                if (TLVHelper.findFirstItemInArray(TagTerminalVerificationResults.TAG_BYTES, paymentDetailsIccWrapper.getDataArqc()) == null) {
                    // The added TVR value is all zero bytes, and the extended TLV array is stored
                    // back through setDataArqc.
                    PrimitiveTlv tlv = new PrimitiveTlv(TagTerminalVerificationResults.TAG_BYTES, ByteHelper.fromHexString("0000000000"));
                    paymentDetailsIccWrapper.setDataArqc(TLVHelper.getExtendedWithTlvObject(paymentDetailsIccWrapper.getDataArqc(), tlv));
                }
            }
        }
    }
}
