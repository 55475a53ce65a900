/*
 * Declares the tag, its byte form and a one-byte FIXED_LENGTH for a binary TLV, together with a
 * description of the CVM capability that applies at or below the reader's CVM limit. Only code
 * inside this class can call the private constructor.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagCvmCapabilityNoCvmRequired extends MappedBinaryTlv {

    public static int TAG = 0xDF8119;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int FIXED_LENGTH = 1;

    private TagCvmCapabilityNoCvmRequired(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates the CVM capability of the Terminal and Reader when the transaction amount is less than or equal to the Reader CVM Required Limit. " +
               "The CVM Capability - No CVM Required is coded according to Annex A.2 of [EMV Book 4].";
    }

}
