/*
 * Static helpers for localized prompt text. Two entry points fetch centered localization arrays
 * from the LocalizationServer singleton. The rest trim, join or pair string arrays, or check
 * whether a string has a hex-identifier or alphanumeric shape. The only state is two precompiled
 * patterns.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalizationStrings {

    /**
     * Matches either a run of hex digits and hyphens, or such a run followed by '@', one or more
     * uppercase letters, digits or underscores, and one or more ':'-prefixed alphanumeric groups;
     * "1A-2B" and "AB@X_1:v2" both match.
     */
    private static final Pattern HEX_IDENTIFIER_PATTERN = Pattern.compile("^(?:[0-9A-Fa-f\\-]+|[0-9A-Fa-f\\-]+@([A-Z0-9\\_])+(\\:[a-zA-Z0-9]+)+)$");

    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[0-9A-Za-z]+$");

    /**
     * Delegates the call to {@link LocalizationServer#getCenteredLocalizationArray(LocalizationPromptParameters)}
     * with parameters built from the given prompt.
     *
     * @deprecated Use {@link #getCenteredLocalizationArray2(LocalizationPromptParameters)}
     */
    @Deprecated
    public static String[] getCenteredLocalizationArray3(final LocalizationPrompt prompt) {
        // Builds the parameters from the prompt alone, with no sub-prompt or arguments, before
        // delegating.
        return LocalizationServer.getInstance().getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(prompt).build());
    }

    @Deprecated
    public static String[] getCenteredLocalizationArray2(final LocalizationPromptParameters parameters) {
        return LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
    }

    /**
     * Trims the elements in place and returns the same array, so the caller's array is changed; a
     * null array returns null.
     */
    public static String[] trimAll(String[] stringArray) {
        if (stringArray == null) {
            return null;
        }

        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = stringArray[i].trim();
        }

        return stringArray;
    }

    /**
     * Skips null elements and writes the delimiter after an element only when it is not in the
     * last position. Example: join("-", "a", null, "b") gives "a-b". With no strings the loop
     * never runs and the result is empty.
     */
    public static String join(String delimiter, String... strings) {
        StringBuilder stringBuilder = new StringBuilder();
        int counter = strings.length - 1;
        for (int i = 0; i <= counter; i++) {
            String string = strings[i];
            if (string != null) {
                stringBuilder.append(string);
                if (i < counter) {
                    stringBuilder.append(delimiter);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Joins two arrays with the same length.
     * Each element from the first array is concatenated with the element from same index in the second array with a specific delimiter.<br>
     * <b>Example:</b><br>
     * keys = {"K1", "K2"}
     * values = {"V1", "V2"}
     * joinPairs(keys, values, ": ");
     * <pre>
     * K1: V1
     * K2: V2
     * </pre>
     */
    public static String[] joinPairs(String[] keys, String[] values, String delimiter) {
        if (keys == null || values == null) {
            throw new IllegalArgumentException("Any of the arrays cannot be null");
        }

        if (keys.length != values.length) {
            throw new IllegalArgumentException("String arrays length are not equal");
        }

        // A null delimiter is treated as empty, so each key and value are concatenated directly.
        delimiter = delimiter == null ? "" : delimiter;

        String[] newArray = new String[keys.length];

        for (int i = 0; i < newArray.length; i++) {
            // String.format writes a null element as the text "null".
            newArray[i] = String.format("%s%s%s", keys[i], delimiter, values[i]);
        }

        return newArray;
    }

    public static boolean isHexIdentifier(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        Matcher matcher = HEX_IDENTIFIER_PATTERN.matcher(value);
        // Both patterns are anchored with ^ and $, so find succeeds only when the whole string
        // matches.
        return matcher.find();
    }

    public static boolean isAlphanumeric(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        Matcher matcher = ALPHANUMERIC_PATTERN.matcher(value);
        return matcher.find();
    }
}
