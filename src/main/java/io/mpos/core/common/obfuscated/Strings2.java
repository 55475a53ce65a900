/*
 * Static string helpers for localization lookup, trimming, joining, pairing arrays and format
 * checks. The two deprecated methods reach the process-wide LocalizationServer.getInstance(),
 * unlike CenteredLocalizationProvider, which uses the server it is given. The two regex patterns
 * are compiled once and shared by isHexIdentifier and isAlphanumeric.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.util.regex.Pattern;

public final class Strings2 {

    /**
     * Anchored at both ends, so find() must match the whole input. It accepts either hex digits
     * and hyphens only, e.g. "ab-12", or that followed by "@", one or more uppercase letters,
     * digits or underscores, and at least one ":alphanumeric" group, e.g. "ab@X_1:c"; "ab@X" fails
     * for lack of a colon part.
     */
    private static final Pattern hexIdPattern = Pattern.compile("^(?:[0-9A-Fa-f\\-]+|[0-9A-Fa-f\\-]+@([A-Z0-9\\_])+(\\:[a-zA-Z0-9]+)+)$");

    /**
     * ASCII letters and digits only, anchored, so "abc1" matches while "a b" or accented letters
     * do not.
     */
    private static final Pattern alphanumericPattern = Pattern.compile("^[0-9A-Za-z]+$");

    /**
     * Wraps a bare prompt in default LocalizationPromptParameters before the lookup.
     */
    @Deprecated
    public static String[] getCenteredLocalizationArray3(LocalizationPrompt localizationPrompt) {
        return LocalizationServer.getInstance().getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(localizationPrompt).build());
    }

    @Deprecated
    public static String[] getCenteredLocalizationArray2(LocalizationPromptParameters localizationPromptParameters) {
        return LocalizationServer.getInstance().getCenteredLocalizationArray(localizationPromptParameters);
    }

    /**
     * Trims in place and returns the same array; a null array gives null, but a null element
     * throws NullPointerException.
     */
    public static String[] trimAll(String[] value) {
        if(value == null) {
            return null;
        }
        for (int i = 0; i < value.length; i++) {
            value[i] = value[i].trim();
        }
        return value;
    }

    /**
     * Null entries are skipped entirely, so join(",", "a", null, "b") gives "a,b", and no values
     * or all nulls give "". A null varargs array itself throws on values.length.
     */
    public static String join(String delimiter, String... values) {
        StringBuilder stringBuilder = new StringBuilder();
        int last = values.length - 1;
        boolean appended = false;
        for (int i = 0; i <= last; i++) {
            String value = values[i];
            if(value != null) {
                // The delimiter is only added before a value that follows an earlier non-null one,
                // so "a", "b" gives "a,b" with no trailing delimiter.
                if (appended) {
                    stringBuilder.append(delimiter);
                }
                stringBuilder.append(value);
                appended = true;
            }
        }
        return stringBuilder.toString();
    }

    public static String[] zipWithSeparator(String[] l1, String[] l2, String separator) {
        if(l1 == null || l2 == null) {
            throw new IllegalArgumentException("Any of the arrays cannot be null");
        }
        if(l1.length != l2.length) {
            throw new IllegalArgumentException("String arrays length are not equal");
        }
        // A null separator is treated as empty, so ["a"] and ["1"] give ["a1"].
        if (separator == null) {
            separator = "";
        }
        String[] result = new String[l1.length];
        for(int i = 0; i < result.length; i++) {
            // Pairs entries by index, e.g. ["a","b"], ["1","2"] with ":" give ["a:1","b:2"]; a
            // null element is written as "null" by String.format.
            result[i] = String.format("%s%s%s", l1[i], separator, l2[i]);
        }
        return result;
    }

    public static boolean isHexIdentifier(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        // Null and empty inputs are rejected above because the pattern needs at least one
        // character and the matcher cannot take null.
        return hexIdPattern.matcher(id).find();
    }

    public static boolean isAlphanumeric(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        return alphanumericPattern.matcher(value).find();
    }

}
