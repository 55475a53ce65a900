/*
 * Holds tag 80 as a variable-length primitive TLV whose raw bytes are kept as one value, without
 * splitting them into inner fields. create accepts any byte array. wrap checks a parsed TLV's tag
 * before reusing create, so both paths end in the same constructor.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedVariableTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '80', type 'Primitive'
 */
public class TagResponseMessageTemplateFormat1 extends MappedVariableTlv {

    public static int TAG = 0x80;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagResponseMessageTemplateFormat1(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Contains the data objects (without tags and lengths) returned by the ICC in response to a command";
    }

    /**
     * This method checks neither length nor content; callers must know the layout of the bytes
     * they pass.
     */
    public static TagResponseMessageTemplateFormat1 create(byte[] raw) {
        return new TagResponseMessageTemplateFormat1(raw);
    }

    /**
     * Only the tag is verified; the value passes unchanged into create.
     */
    public static TagResponseMessageTemplateFormat1 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }
}
