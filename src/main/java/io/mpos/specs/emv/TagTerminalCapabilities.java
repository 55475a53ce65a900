/*
 * Builds tag 9F33 as a three-byte binary TLV. The only factory, createForOfflineTransaction,
 * returns a fixed value decoded from a hex constant; there is no create or wrap for other values.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '9F33', type 'Primitive'
 */
public class TagTerminalCapabilities extends MappedBinaryTlv {

    public static int TAG = 0x9F33;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * The factory below does not test this constant; its hex string supplies the three bytes.
     */
    public static int FIXED_LENGTH = 3;

    private TagTerminalCapabilities(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTerminalCapabilities createForOfflineTransaction(){
        // Six hex characters decode to three bytes, which matches FIXED_LENGTH.
        byte[] bs = ByteHelper.fromHexString("60B8C8");
        return new TagTerminalCapabilities(bs);
    }

    @Override
    public String getDescription() {
        return "Terminal capabilities. Indicates the card data input, CVM, and security capabilities of the terminal";
    }

}
