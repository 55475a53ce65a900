/*
 * Wraps a Miura response as an unsolicited key press and accepts it only if its key code is one of
 * four listed values. Any other code makes the constructor, and so wrap, throw
 * MiuraResponseException with the code in hex.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.CommonHeaderTag;
import io.mpos.accessories.miura.obfuscated.KeyCodeTag;
import io.mpos.specs.helper.ByteHelper;

public class MiuraUnsolicitedKeyPressed extends MiuraResponse {

    public static MiuraUnsolicitedKeyPressed wrap(MiuraResponse response) {
        return new MiuraUnsolicitedKeyPressed(response);
    }

    private MiuraUnsolicitedKeyPressed(MiuraResponse response) {
        super(response);
        checkRequiredTags();
        this.keyCode = KeyCodeTag.cast(getTag((KeyCodeTag.TAG_BYTES))).getValue()[0];

        // Check for known key codes
        switch(keyCode) {
            // Listed codes end the constructor normally; a new code needs its own case here,
            // otherwise the default branch rejects it.
            case 0x00:
            case (byte)0x82:
            case 0x0d:
            case 0x1b:
                return;
            default:
                throw new MiuraResponseException(this, "Unknown key code: " + ByteHelper.toHexString(keyCode));
        }
    }

    @Override
    protected final boolean isResponseComplete() {
        return true;
    }

    @Override
    protected final byte[][] getRequiredTags() {
        return new byte[][]{
                CommonHeaderTag.TAG_BYTES,
                KeyCodeTag.TAG_BYTES
        };
    }

    /**
     * The -1 start value is always overwritten before construction succeeds.
     */
    private byte keyCode = -1;

    public final byte getKeyCode() {
        return keyCode;
    }
}
