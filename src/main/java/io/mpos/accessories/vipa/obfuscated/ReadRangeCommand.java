/*
 * Builds a read APDU with class 0x00 and instruction 0xB0 for a number of bytes at an offset. The
 * offset is encoded in two forms depending on its size.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ReadRangeCommand implements ApduCommandSource {
    private int offset;
    private int length;

    /**
     * Allows offsets up to 0x7FFFFF and lengths from 0 to 0xFC inclusive.
     */
    public ReadRangeCommand(final int offset,
                            final int length) {
        if (offset > 0x7fffff) {
            throw new IllegalArgumentException("offset must be <= " + 0x7fffff);
        }
        if (length > 0xfc) {
            throw new IllegalArgumentException("length must be <= " + 0xfc);
        }
        if (length < 0) {
            throw new IllegalArgumentException("length must be >= " + 0);
        }
        this.offset = offset;
        this.length = length;
    }

    @Override
    public ApduCommand toApdu() {
        // Offsets below 0x7FFF fit into P1 and P2, so 0x1234 gives P1 0x12 and P2 0x34. Larger
        // offsets use three bytes: the high byte goes in P1 with its top bit set, the middle byte
        // in P2, and the low byte as the single data byte. So 0x012345 gives P1 0x81, P2 0x23 and
        // data {0x45}. The length is always passed as the final byte.
        if (offset < 0x7fff) {
            byte p1 = (byte) (offset >> 8);
            byte p2 = (byte) offset;
            return new ApduCommand((byte) 0x00, (byte) 0xB0, p1, p2, (byte) length);
        } else {
            byte p1 = (byte) (offset >> 16);
            p1 = (byte) (p1 | 0x80);
            byte p2 = (byte) (offset >> 8);
            byte p3 = (byte) offset;
            byte[] data = {p3};
            return new ApduCommand((byte) 0x00, (byte) 0xB0, p1, p2, data, (byte) length);
        }
    }
}
