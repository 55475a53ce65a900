/*
 * Holds tag 9F1E as an alphanumeric TLV built from raw bytes. create passes the bytes to the
 * constructor without checks. wrap checks that a parsed primitive TLV has this tag before handing
 * its value to create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '9F1E', type 'Primitive'
 */
public class TagInterfaceDeviceSerialNumber extends MappedAlphanumericTlv {

    public static int TAG = 0x9F1E;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagInterfaceDeviceSerialNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * This method checks neither length, null nor content; the array goes straight to the private
     * constructor.
     */
    public static TagInterfaceDeviceSerialNumber create(byte[] interfaceDeviceSerialNumber) {
        return new TagInterfaceDeviceSerialNumber(interfaceDeviceSerialNumber);
    }

    /**
     * Only the tag is verified, so a parsed value of any length is accepted.
     */
    public static TagInterfaceDeviceSerialNumber wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }
}
