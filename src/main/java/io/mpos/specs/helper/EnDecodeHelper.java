package io.mpos.specs.helper;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * <p>
 * Collection of small helper functions that usually take read and decode data, or encode and write
 * it. Most functions are just a static wrapper around a library function that wraps checked
 * exceptions around a RuntimeException.
 * </p>
 * 
 */
public class EnDecodeHelper {
    /**
     * Each pattern matches the characters to drop, so replaceAll("") keeps only the wanted class.
     * The ranges are ASCII only, so accented letters are removed too.
     */
    private static final Pattern REGEX_NOT_ALPHABETIC = Pattern.compile("[^a-zA-Z]");
    private static final Pattern REGEX_NOT_ALPHANUMERIC = Pattern.compile("[^a-zA-Z0-9]");
    private static final Pattern REGEX_NOT_NUMERIC = Pattern.compile("[^0-9]");
    /**
     * Anchored at the end, so only the final run of F/f goes: "1234FF" gives "1234", and "F12F"
     * gives "F12".
     */
    private static final Pattern REGEX_TRAILING_FS = Pattern.compile("[fF]*$");
    /**
     * Anchored at the start: "00042" gives "42". An all-zero input becomes "", which
     * removeLeadingZeros turns into "0".
     */
    private static final Pattern REGEX_LEADING_ZEROS = Pattern.compile("^0*");

    /**
     * <p>
     * Returns a String representation of an array. Data must be US-ASCII encoded.
     * </p>
     */
    public static String fromAscii(byte[] data) {
        try {
            // Bytes above 0x7F are not valid US-ASCII. The String constructor replaces them with
            // the replacement character rather than throwing.
            return new String(data, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII, UTF-8, UTF-16 and ISO-8859-1 are charsets every Java platform must
            // support, so these catch blocks are not reached in practice.
            throw new RuntimeException("Couldn't decode array as 'US-ASCII'.", e);
        }
    }

    /**
     * Returns an ASCII encoded byte array.
     */
    public static byte[] toAscii(String data) {
        try {
            return data.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'US-ASCII'.", e);
        }
    }

    /**
     * Returns an UTF-8 encoded byte array.
     */
    public static byte[] toUtf8(String data) {
        try {
            return data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'UTF-8'.", e);
        }
    }

    /**
     * <p>
     * Returns an ISO-8859-1 encoded byte array.
     * </p>
     */
    public static byte[] toISOLatin1(String data) {
        try {
            return data.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'ISO-8850-1'.", e);
        }
    }

    /**
     * <p>
     * Return a String representation of an array, using {@code ISO-8859-1}.
     * </p>
     */
    public static String fromISOLatin1(byte[] data) {
        try {
            return new String(data, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'ISO-8850-1'.", e);
        }
    }

    /**
     * <p>
     * Returns the hexadecimal representation of the byte array.
     * </p>
     * 
     * @return the hexadecimal representation of the byte array.
     * 
     * @Precondition <code>data != null</code>
     */
    public static String fromHex(byte[] data) {
        // The null check is done here so callers get an IllegalArgumentException with a message.
        if (data == null) {
            throw new IllegalArgumentException("The array must not be null.");
        }
        return ByteHelper.toHexShortString(data);
    }

    /**
     * <p>
     * Return a String representation of an array, using {@code UTF-8}.
     * </p>
     */
    public static String fromUtf8(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'UTF-8'.", e);
        }
    }

    /**
     * <p>
     * Return a String representation of an array, using {@code UTF-16}.
     * </p>
     */
    public static String fromUtf16Unicode(byte[] data) {
        try {
            return new String(data, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't decode array as 'UTF-16'.", e);
        }
    }

    /**
     * <p>
     * Converts a Hex String into a byte array.
     * </p>
     */
    public static byte[] toHex(String data) {
        if (data == null) {
            throw new IllegalArgumentException("The string must not be null.");
        }
        return ByteHelper.fromHexString(data);
    }

    /**
     * <p>
     * Decodes an array of BCD data as a long.
     * </p>
     * <p>
     * This method uses the {@code #fromHex(byte[])} and {@code Long#parseLong(String, int)}
     * methods internally.
     * </p>
     */
    public static long decodeBCD(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("The array must not be null.");
        }
        // Each packed BCD byte's two hex digits are read as two decimal digits, e.g. {0x12, 0x34}
        // gives 1234. A nibble A-F, including an F filler, makes parseLong throw
        // NumberFormatException, as does a value too long for a long.
        return Long.parseLong(fromHex(data), 10);
    }

    /**
     * <p>
     * Returns a windows code page 1252 encoded byte array.
     * </p>
     */
    public static byte[] toWindowsCP1252(String data) {
        try {
            // CP1252 is not among the charsets every platform must support, so this exception can
            // actually occur.
            return data.getBytes("CP1252");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Couldn't encode string as 'CP1252'.", e);
        }
    }

    /**
     * <p>
     * Removes all characters that are not in the alphabetic range {@code [A-Za-z]}.
     * </p>
     */
    public static String removeAllExceptAlphabetic(final String input) {
        // A null input throws NullPointerException from matcher(); only removeLeadingZeros accepts
        // null.
        return REGEX_NOT_ALPHABETIC.matcher(input).replaceAll("");
    }

    /**
     * <p>
     * Removes all characters that are not in the alphanumeric range {@code [0-9A-Za-z]}.
     * </p>
     */
    public static String removeAllExceptAlphanumeric(final String input) {
        return REGEX_NOT_ALPHANUMERIC.matcher(input).replaceAll("");
    }

    /**
     * <p>
     * Removes all characters that are not in the numeric range {@code [0-9]}. This is especially
     * useful when parsing dates or formatting account numbers.
     * </p>
     */
    public static String removeAllExceptNumeric(final String input) {
        return REGEX_NOT_NUMERIC.matcher(input).replaceAll("");
    }

    /**
     * <p>
     * Removes trailing "F" characters in a string or "fF" to be more precise.
     * <p>
     * 
     * <p>
     * This is useful for PANs in magstrip data.
     * </p>
     */
    public static String removeTrailingFs(final String input) {
        return REGEX_TRAILING_FS.matcher(input).replaceAll("");
    }

    /**
     * <p>
     * Removes leading zeros in a number represented by a String.
     * </p>
     * <p>
     * If null or an empty String is passed, an empty String is returned. If the input consists
     * only of zeros, "0" is returned.
     * </p>
     */
    public static String removeLeadingZeros(final String input) {
        // Null and empty input both give "", not "0".
        if (input == null || input.length() == 0) {
            return "";
        }

        String trimmed = REGEX_LEADING_ZEROS.matcher(input).replaceAll("");
        if (trimmed.length() == 0) {
            trimmed = "0"; // this means that the source was all zeros anyway
        }
        return trimmed;
    }
}
