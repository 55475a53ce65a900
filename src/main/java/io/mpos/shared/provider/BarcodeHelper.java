/*
 * Removes every character from a barcode except ASCII letters and digits.
 */
package io.mpos.shared.provider;

import java.util.regex.Pattern;

public class BarcodeHelper {

    /**
     * Only ASCII letters and digits survive the replacement. For example, "AB-12 3" becomes
     * "AB123", and accented letters are also removed.
     */
    private final static Pattern BARCODE_NON_WORD_CHARACTERS_CLEANUP = Pattern.compile("[^a-zA-Z0-9]");

    public static String cleanBarcode(String barcode) {
        // A null barcode is returned as null instead of throwing.
        if (barcode == null) {
            return null;
        }
        return BARCODE_NON_WORD_CHARACTERS_CLEANUP.matcher(barcode).replaceAll("");
    }

}
