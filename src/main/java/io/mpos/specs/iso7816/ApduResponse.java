/*
 * Models an ISO 7816 response APDU: optional data followed by the two status bytes SW1 SW2.
 * deserialize splits a raw reply by taking the last two bytes as status and everything before them
 * as data. serialize writes them back in the same order. getSWCode maps the status pair to one of
 * four coarse categories by testing SW1, and for some SW1 values also SW2.
 */
package io.mpos.specs.iso7816;

import java.nio.ByteBuffer;

/**
 * Response to iso7816 request
 */
public class ApduResponse {

    /**
     * Category codes returned by getSWCode.
     */
    public static final int CODE_NORMAL_PROCESSING = 0x10;
    public static final int CODE_WARNING_PROCESSING = 0x20;
    public static final int CODE_EXECUTION_ERROR = 0x30;
    public static final int CODE_CHECKING_ERROR = 0x40;
    private final byte sw1;
    private final byte sw2;
    private byte[] data = null;

    public ApduResponse(byte sw1, byte sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public ApduResponse(byte sw1, byte sw2, byte[] data) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.data = data;
    }

    public byte[] serialize() {
        final ByteBuffer buffer;
        if (data != null) {
            buffer = ByteBuffer.allocate(data.length + 2);
            buffer.put(data);
        } else {
            buffer = ByteBuffer.allocate(2);
        }

        buffer.put(sw1);
        buffer.put(sw2);

        return buffer.array();
    }

    public static ApduResponse deserialize(byte[] raw) {
        final int length = raw.length;
        // A bare two-byte status word is accepted. Data then becomes an empty array rather than
        // null, so hasData returns true.
        if (length < 2) {
            throw new IllegalArgumentException("The given byte array is too short (length <= 2)");
        }

        final byte[] dataBytes = new byte[length - 2];
        System.arraycopy(raw, 0, dataBytes, 0, length - 2);

        final byte sw1 = raw[length - 2];
        final byte sw2 = raw[length - 1];

        return new ApduResponse(sw1, sw2, dataBytes);
    }

    public int getSWCode() {
        /*
         * Normal processing
         */
        if (sw1 == (byte) 0x90 && sw2 == 0x00) {
            return CODE_NORMAL_PROCESSING;
        }
        // SW1 61 counts as normal processing whatever SW2 holds.
        if (sw1 == 0x61) {
            return CODE_NORMAL_PROCESSING;
        }

        /*
         * Warning processing
         */
        if (sw1 == 0x62 || sw1 == 0x63) {
            return CODE_WARNING_PROCESSING;
        }

        /*
         * Execution error
         */
        if (sw1 == 0x64 || sw1 == 0x65 || sw1 == 0x66) {
            return CODE_EXECUTION_ERROR;
        }

        /*
         * Checking error
         */
        if (sw1 == 0x67 && sw2 == 0x00) {
            return CODE_CHECKING_ERROR;
        }
        if (sw1 == 0x68 || sw1 == 0x69 || sw1 == 0x6A) {
            return CODE_CHECKING_ERROR;
        }
        if (sw1 == 0x6B && sw2 == 0x00) {
            return CODE_CHECKING_ERROR;
        }
        if (sw1 == 0x6C) {
            return CODE_CHECKING_ERROR;
        }

        if (sw1 == 0x6D && sw2 == 0x00) {
            return CODE_CHECKING_ERROR;
        }

        if (sw1 == 0x6E && sw2 == 0x00) {
            return CODE_CHECKING_ERROR;
        }
        if (sw1 == 0x6F && sw2 == 0x00) {
            return CODE_CHECKING_ERROR;
        }


        // Any pair not matched above, such as 6B 01 or 6F 01, falls through to execution error.
        return CODE_EXECUTION_ERROR;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * This is true for every deserialized response, even one with no data bytes; only the
     * two-argument constructor leaves data null.
     */
    public boolean hasData() {
        return data != null;
    }

    public byte getSw2() {
        return sw2;
    }

    public byte getSw1() {
        return sw1;
    }
}
