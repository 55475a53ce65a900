package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.ByteHelper;

/**
 * Holds the stripped bytes of the tag 0xDFA21F.
 */
public final class VipaTagHolder {

    private static final byte[] bytes = ByteHelper.intToStrippedByteArray(0xdfa21f);

    /**
     * Returns the shared static array itself. Callers must not modify it.
     */
    public static final byte[] getBytes() {
        return bytes;
    }

}
