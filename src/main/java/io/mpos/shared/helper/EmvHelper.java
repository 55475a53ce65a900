package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagCardholderVerificationMethodResults;

import java.util.List;

/**
 * Derives the detailed cardholder verification method of an EMV transaction from the CVM Results
 * tag found in the ARQC TLV data. The first byte of that tag's value is decoded after masking off
 * bit 0x40, and known codes map to the detailed verification enum. A missing tag or an unknown
 * code gives UNKNOWN.
 */
public final class EmvHelper {
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailedFromArqc(List<TlvObject> dataArqc) {
        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderVerificationMethodResults.TAG_BYTES, dataArqc);

        if (tag != null) {
            return getCustomerVerificationDetailedFromTag(TagCardholderVerificationMethodResults.wrap(tag));
        } else {
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
    }

    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailedFromTag(TagCardholderVerificationMethodResults tag) {
        // Reads only the first value byte, which holds the method code; the later bytes are not
        // consulted.
        byte rawCustomerVerificationMethod = tag.getValue()[0];
        // clear the "apply succeeding CVM rule if this one fails" bit
        byte customerVerificationMethod = (byte) (rawCustomerVerificationMethod & ~0x40);

        // For example, 0x42 clears to 0x02 and maps to PIN_ONLINE, and 0x5E clears to 0x1E and
        // maps to SIGNATURE. Bit 0x80 is not cleared, so a code with it set matches no case and
        // gives UNKNOWN.
        switch (customerVerificationMethod) {
            case 0x00:
            case 0x1F:
            case 0x3F:
                return PaymentDetailsCustomerVerificationDetailed.NONE;
            case 0x01:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
            case 0x02:
                return PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
            case 0x03:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE;
            case 0x04:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
            case 0x05:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            case 0x1E:
                return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            default:
                return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;

        }

    }

}
