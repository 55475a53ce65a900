/*
 * Wraps the two-byte Visa Card Transaction Qualifiers value (tag 9F6C) as a binary TLV and turns
 * its bits into a customer verification method. Instances come only from create or wrap, and both
 * insist on exactly two value bytes, so getCvm can read bytes 0 and 1 without a bounds check.
 */
package io.mpos.specs.emv;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * '9F6C' Visa Card Transaction Qualifiers
 */
public class TagVisaCardTransactionQualifiers extends MappedBinaryTlv
{
    public static int TAG = 0x9F6C;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int LENGTH = 2;
    /**
     * Each mask covers only the low eight bits, so the sign extension that happens when a negative
     * byte is widened to int does not change the outcome of the tests.
     */
    public static final int CTQ_1ST_BYTE_ONLINE_PIN_FLAG = 0b1000_0000;
    public static final int CTQ_1ST_BYTE_SIGNATURE_FLAG = 0b0100_0000;
    public static final int CTQ_2ND_BYTE_ODCVM_FLAG = 0b1000_0000;

    private TagVisaCardTransactionQualifiers(byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Visa Card Transaction Qualifiers (TTQ) tag";
    }

    public static TagVisaCardTransactionQualifiers create(byte[] cvm)
    {
        if (cvm.length != LENGTH)
            throw new IllegalArgumentException("The qualifiers must be exactly 2 bytes long.");

        return new TagVisaCardTransactionQualifiers(cvm);
    }

    public static TagVisaCardTransactionQualifiers wrap(PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        return create(tlv.getValue());
    }

    public PaymentDetailsCustomerVerificationDetailed getCvm() {

        final byte firstByte = getValue()[0];
        final byte secondByte = getValue()[1];
        PaymentDetailsCustomerVerificationDetailed cvm;
        // Bits are checked in a fixed priority: online PIN in byte 0, then signature in byte 0,
        // then the consumer-device flag in byte 1. For bytes C0 80 both PIN and signature are set
        // and PIN_ONLINE wins, 00 80 gives CUSTOMER_DEVICE, and 00 00 gives NONE.
        if ((firstByte & CTQ_1ST_BYTE_ONLINE_PIN_FLAG) == CTQ_1ST_BYTE_ONLINE_PIN_FLAG) {
            cvm = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
        } else if ((firstByte & CTQ_1ST_BYTE_SIGNATURE_FLAG) == CTQ_1ST_BYTE_SIGNATURE_FLAG) {
            cvm = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        } else if ((secondByte & CTQ_2ND_BYTE_ODCVM_FLAG) == CTQ_2ND_BYTE_ODCVM_FLAG) {
            cvm = PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
        } else {
            cvm = PaymentDetailsCustomerVerificationDetailed.NONE;
        }
        return cvm;
    }
}
