package io.mpos.specs.helper;

/**
 * <p>
 * Static helpers to convert between bytes, integers and their hexadecimal or BCD representations.
 * </p>
 * <p>
 * Hex output is upper case. {@link #toHexShortString(byte[])} gives the digits only ("9F41"), the
 * {@code toHexString} variants separate the bytes by a space ("9F 41") and are meant for messages
 * and logs.
 * </p>
 */
public class ByteHelper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteHelper() {
    }

    /**
     * Returns the hex digits of the given bytes without separator, e.g. {0x9F, 0x41} gives "9F41".
     */
    public static String toHexShortString(final byte[] data) {
        if (data == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(data.length * 2);
        for (final byte b : data) {
            appendHex(builder, b);
        }
        return builder.toString();
    }

    /**
     * Returns the hex digits of the given bytes, one space between two bytes, e.g. {0x9F, 0x41}
     * gives "9F 41" and a single byte 0x0A gives "0A".
     */
    public static String toHexString(final byte... data) {
        if (data == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            appendHex(builder, data[i]);
        }
        return builder.toString();
    }

    /**
     * Returns the two hex digits of one byte, e.g. 0x6A gives "6A".
     */
    public static String toHexString(final byte b) {
        final StringBuilder builder = new StringBuilder(2);
        appendHex(builder, b);
        return builder.toString();
    }

    /**
     * Returns the hex digits of an int without leading zeros, e.g. 300 gives "12C".
     */
    public static String toHexString(final int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * Parses a string of hex digits into bytes, two digits per byte; spaces and ':' separators (as in
     * "30:38") are ignored and the
     * case does not matter. An odd digit count is read as if a leading '0' stood in front, so
     * "123" gives {0x01, 0x23}.
     *
     * @throws IllegalArgumentException on a character that is not a hex digit
     */
    public static byte[] fromHexString(final String hex) {
        String digits = hex.replaceAll("[\\s:]", "");
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        final byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            final int high = Character.digit(digits.charAt(2 * i), 16);
            final int low = Character.digit(digits.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: '" + hex + "'");
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * Returns the big-endian bytes of the value without its leading zero bytes, e.g. 0x9F41
     * gives {0x9F, 0x41} and 0x80 gives {0x80}. Zero gives the single byte 0x00.
     */
    public static byte[] intToStrippedByteArray(final int value) {
        final byte[] full = intTo32BitArray(value);
        int start = 0;
        while (start < full.length - 1 && full[start] == 0) {
            start++;
        }
        final byte[] result = new byte[full.length - start];
        System.arraycopy(full, start, result, 0, result.length);
        return result;
    }

    /**
     * Returns the four big-endian bytes of the value, e.g. 258 gives {0x00, 0x00, 0x01, 0x02}.
     */
    public static byte[] intTo32BitArray(final int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }

    /**
     * Reads up to four big-endian bytes as an int, e.g. {0x00, 0x00, 0x01, 0x02} gives 258.
     * Longer input keeps its last four bytes.
     */
    public static int to32BitUnsignedInteger(final byte[] data) {
        int result = 0;
        final int start = Math.max(0, data.length - 4);
        for (int i = start; i < data.length; i++) {
            result = (result << 8) | (data[i] & 0xFF);
        }
        return result;
    }

    /**
     * Returns the byte read as unsigned, 0 to 255.
     */
    public static int signedByteToUnsigned(final byte b) {
        return b & 0xFF;
    }

    /**
     * Encodes a non-negative value as packed BCD of exactly {@code length} bytes, two digits per
     * byte, right-aligned with leading zero digits, e.g. 1234 with length 4 gives 00 00 12 34.
     *
     * @throws IllegalArgumentException if the value is negative or has more than 2 * length digits
     */
    public static byte[] intToBCD(final int value, final int length) {
        if (value < 0) {
            throw new IllegalArgumentException("A BCD value must not be negative: " + value);
        }
        final byte[] result = new byte[length];
        int remaining = value;
        for (int i = length - 1; i >= 0 && remaining > 0; i--) {
            final int low = remaining % 10;
            remaining /= 10;
            final int high = remaining % 10;
            remaining /= 10;
            result[i] = (byte) ((high << 4) | low);
        }
        if (remaining > 0) {
            throw new IllegalArgumentException("The value " + value + " does not fit into " + length + " BCD bytes.");
        }
        return result;
    }

    private static void appendHex(final StringBuilder builder, final byte b) {
        builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
    }
}
