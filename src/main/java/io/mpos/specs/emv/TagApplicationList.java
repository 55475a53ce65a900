/*
 * Builds a binary TLV under tag TAG whose value is one byte taken from an ApplicationListAction.
 * The constructor is protected, so code outside the package and outside subclasses gets instances
 * only through create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationList extends MappedBinaryTlv {

    public static int TAG = 0xDFA204;

    /**
     * TAG is a non-final static, so it must be declared above this line; otherwise TAG_BYTES would
     * be computed from TAG's default of 0.
     */
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagApplicationList(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationList create(ApplicationListAction action){
        // The enum's private value field is readable here because the enum is nested in this
        // class; the value is always exactly one byte.
        return new TagApplicationList(new byte[]{action.value});
    }

    @Override
    public String getDescription() {
        return "Retrieves the application lists from the card swiped/tapped/inserted";
    }

    public static enum ApplicationListAction {
        RETRIEVE((byte) 0x00),
        UNKNOWN((byte) 0x99);

        private byte value;
        ApplicationListAction(byte v){
            value = v;
        }
    }

}
