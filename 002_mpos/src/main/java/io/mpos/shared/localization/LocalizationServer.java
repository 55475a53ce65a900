/*
 * Serves localized display text for payment prompts, reasons and errors from JSON assets, cached
 * per display size and locale in one shared instance. A request's line width and locale become a
 * key such as "40x2;de_DE". On first use of a key, the matching asset files are parsed into a map
 * of prompt name to line array, and later lookups read from that map. Lookups return copies in
 * which caller arguments replace $...$ placeholders, and each line can optionally be centered to
 * the width. Locales are matched against a fixed supported list, falling back to US English.
 */
package io.mpos.shared.localization;

import io.mpos.logger.Log;
import io.mpos.shared.helper.AssetsHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalizationServer {
    private final static String TAG = "I18n";

    /**
     * Separates display size from locale in cache keys; internalLoadIntoCache splits on it, so
     * neither part may contain a semicolon.
     */
    private final static String KEY_SEPARATOR = ";";

    // built from Assets
    private final static String ASSET_PATH = "io.sydatra.mpos.l10n/";
    private final static String ASSET_EXT = ".json";
    private final static String ASSET_KEY = "localization";

    /**
     * Each regular dictionary merges one asset per prefix into the same map, so a prompt name
     * present in both files keeps the value from reasons, which is read last.
     */
    private final static String[] LOCALIZATION_FILES_PREFIXES = new String[]{"prompts", "reasons"};

    private static final LocalizationServer INSTANCE = new LocalizationServer();

    public static final Locale FALLBACK_DEFAULT = Locale.US;

    public static List<Locale> supportedLocales;
    static {
        // Order matters: getSupportedLocale returns the first language-only match, so any English
        // resolves to US, French to France and Chinese to mainland China.
        supportedLocales = Arrays.asList(new Locale[] {
                Locale.US, Locale.UK, Locale.GERMANY, Locale.FRANCE, Locale.CANADA_FRENCH, Locale.ITALY,
                new Locale("nl",  "BE"),
                new Locale("pt", "PT"),
                new Locale("es", "ES"),
                new Locale("fi", "FI"),
                new Locale("pl", "PL"),
                new Locale("sv", "SE"),
                new Locale("cs", "CZ"),
                new Locale("da", "DK"),
                new Locale("hu", "HU"),
                new Locale("lt", "LT"),
                new Locale("lv", "LV"),
                new Locale("nb", "NO"),
                Locale.CHINA,
                new Locale("zh", "HK"),
                new Locale("ar", "AR")
        });
    }

    public static List<Locale> localesForInteracLanguageSelectionScreen;
    static {
        localesForInteracLanguageSelectionScreen = Arrays.asList(new Locale[] {
                Locale.US, Locale.CANADA_FRENCH
        });
    }

    public static final int DEFAULT_SYSTEM_DISPLAY_SIZE = 40;

    /**
     * Pairs of {minimum width, line count}, widest first; displaySizeForAccessory takes the first
     * pair the width reaches, so reordering would change which asset set is chosen.
     */
    private final static int[][] DISPLAY_SIZES = new int[][] {{40, 2}, {20, 4}};
    private final static String DEFAULT_DISPLAY_SIZE = "20x4";

    /**
     * Maps cache key to prompt name to lines. A key is inserted before its assets are read, so a
     * failed read leaves an empty or partial dictionary that is not retried until clearCache.
     */
    private final Map<String, Map<String, String[]>> cache = new HashMap<>();

    private LocalizationServer() {
    }

    public static LocalizationServer getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a missing or empty main prompt. Otherwise it loads the dictionary for the
     * resolved key on first use, returns a copy of the best matching entry, and logs a warning
     * when none exists.
     */
    private String[] getLocalization(LocalizationPromptParameters complexPrompt) {
        if (complexPrompt == null || complexPrompt.getMainPrompt() == null || complexPrompt.getMainPrompt().equals("")) {
            return null;
        }

        int width = complexPrompt.getLineWidth();

        Locale locale = complexPrompt.getLocale();
        String key = buildKey(locale, width);

        if(!dictionaryLoaded(key)) {
            internalLoadIntoCache(key);
        }

        String[] retVal = internalLoadFromCache(key, complexPrompt);
        if (retVal == null) {
            Log.w(TAG, "Could not load localization for prompt=" + complexPrompt + ", key=" + key + ", locale=" + locale + ", lineWidth=" + width);
        }

        return retVal;
    }

    /**
     * Returns the first candidate that has an entry; the candidate list comes from
     * LocalizationPromptParameters.
     */
    private String[] internalLoadFromCache(String key, LocalizationPromptParameters promptParameters) {
        // go through a list of possible combinations for retrieving prompts, starting with the most specific.
        List<String> fullPrompts = LocalizationPromptParameters.getPrioritizedFullPrompts(promptParameters.getMainPrompt(), promptParameters.getTransactionType(), promptParameters.getWorkflowType());
        for(String fullPrompt : fullPrompts) {
            String[] retVal = internalLoadFromCache(key, fullPrompt);
            // return immediately after finding the first matching localization
            if (retVal != null) {
                return retVal;
            }
        }
        return null;
    }

    private boolean dictionaryLoaded(String key) {
        return cache.containsKey(key);
    }

    public String[] getCenteredLocalizationArray(LocalizationPromptParameters prompt) {
        return getLocalizationArrayWithReplacedVariables(prompt, true);
    }

    /**
     * Get the localization for the given prompt, where variables in the prompt are replaced with values from the arguments array
     * @param prompt
     * @return the localization or null if not found
     */
    public @Nullable String[] getLocalizationArray(LocalizationPromptParameters prompt) {
        return getLocalizationArrayWithReplacedVariables(prompt, false);
    }

    private String[] getLocalizationArrayWithReplacedVariables(LocalizationPromptParameters prompt, boolean center) {
        String[] localizedString = getLocalization(prompt);

        if(localizedString == null) {
            return null;
        }

        String[] vars = prompt.getArguments();

        // Mutates the array in place; the cached dictionary is unaffected because
        // internalLoadFromCache returns a copy.
        replaceVariable(vars, localizedString);

        if (center) {
            return centerArrayLines(localizedString, prompt.getLineWidth());
        }
        else {
            return localizedString;
        }

    }
    private void replaceVariable(String[] vars, String[] localizedString) {
        if (vars == null) {
            return;
        }
        // Arguments are consumed in order: each one fills the first line that still contains a
        // dollar sign, and the inner break stops it from touching later lines. With arguments
        // ["12.00"] and lines ["Amount", "$amount$"] the result is ["Amount", "12.00"]. An
        // argument is ignored once no line contains a dollar sign.
        for (String v: vars) {
            for (int i = 0; i < localizedString.length; i++) {
                String line = localizedString[i];
                // only update lines with variables $val$
                if (line.contains("$")) {
                    // a null variable is replaced with an empty string
                    String replacement = v == null ? "" : Matcher.quoteReplacement(v);
                    line = replaceVariableFromLineWith(line, replacement);
                    localizedString[i] = line;


                    break;
                }
            }
        }

    }

    private String replaceVariableFromLineWith(String line, String replacement) {
        // The greedy pattern spans from the first to the last dollar sign on the line, so "a$x$ b
        // $y$c" with replacement "V" becomes "aVc".
        return line.replaceAll("\\$.*\\$", replacement);
    }


    /**
     * Error texts live in a separate dictionary keyed by the raw line width. For example, width 20
     * with en_US gives key "20x1;en_US" and asset
     * "io.sydatra.mpos.l10n/errors/20x1/errors-20x1-en_US.json". Unlike prompts, the width is not
     * mapped to a display size.
     */
    public String[] getLocalizationError(LocalizationPromptParameters complexPrompt) {
        Locale locale = checkAndAssignLocaleWithFallbackToLanguage(complexPrompt.getLocale());
        String key = complexPrompt.getLineWidth() + "x1" + KEY_SEPARATOR + locale.toString();

        if (!cache.containsKey(key)) {
            cache.put(key, new HashMap<String, String[]>());
            readAssetIntoCache(key, generateFilePath("errors", complexPrompt.getLineWidth() + "x1", locale.toString(), "errors"));
        }

        return internalLoadFromCache(key, complexPrompt);
    }

    public String[] getCenteredLocalizationError(LocalizationPromptParameters complexPrompt) {
        String[] error = getLocalizationError(complexPrompt);
        if (error != null) {
            error = centerArrayLines(error, complexPrompt.getLineWidth());
        }
        return error;
    }

    /**
     * Non-positive widths return the input array itself, uncentered. Otherwise a new array is
     * built and the input is left as is.
     */
    public static String[] centerArrayLines(String[] array, int lineWidth) {
        if (lineWidth <= 0) {
            return array;
        }
        String[] retVal = new String[array.length];
        for (int i = 0; i < array.length;i++) {
            retVal[i] = center(array[i], lineWidth);
        }
        return retVal;
    }

    /**
     * Centers a string in a given length substring, lines that are already longer than the given
     * prompt maxLength will be truncated.
     * @param original           The original string
     * @param maxLength          The maximum length of the line to center to
     *
     * @return                   The centered string
     */
    public static String center(String original, final int maxLength) {
        // Pads the text with maxLength spaces on each side and cuts a maxLength window around the
        // middle. For "ABC" and 8, the padded string has length 19 and firstPos is 9.5 - 4 = 5.5,
        // truncated to 5. substring(5, 13) then gives three spaces, ABC and two spaces, so odd
        // slack goes to the left. For "ABCDEFGHIJ" and width 4, the window is "DEFG".
        int len = maxLength;
        String pad = "";
        String orig = String.format("%" + len + "s%s%" + len + "s", pad, original, pad);
        float firstPos = (orig.length() / 2f) - (len / 2f);
        return orig.substring((int) firstPos, (int) (firstPos + len));
    }


    /**
     * Retrieves a localized string Array from the in memory cache
     * @param identifier    	The dictionary to be used
     *
     * @return                  The in cache localized string array
     */
    private String[] internalLoadFromCache(String identifier, String prompt) {
        Map<String, String[]> localization = cache.get(identifier);
        if (localization == null){
            return null;
        }
        String[] retVal = localization.get(prompt);
        if (retVal == null) {
            return null;
        }
        else{
            // A copy is returned so callers can replace variables in it without changing the
            // cached lines.
            return Arrays.copyOf(retVal, retVal.length);
        }
    }

    /**
     * Combines display size and normalised locale; width 48 with Locale.GERMANY gives
     * "40x2;de_DE".
     */
    private String buildKey(Locale locale, int lineWidth) {


        Locale supportedLocale = checkAndAssignLocaleWithFallbackToLanguage(locale);

        String displaySize = displaySizeForAccessory(lineWidth);

        return displaySize + KEY_SEPARATOR + supportedLocale.toString();
    }

    public void clearCache() {
        cache.clear();
    }

    private void internalLoadIntoCache(String key) {
        cache.put(key, new HashMap<String, String[]>());
        // Splits the key built by buildKey back into display size and locale to name the assets
        // for each prefix.
        String displaySize = key.split(KEY_SEPARATOR)[0];
        String locale = key.split(KEY_SEPARATOR)[1];
        for(String prefix : LOCALIZATION_FILES_PREFIXES) {
            readAssetIntoCache(key, generateFilePath("displays", displaySize, locale, prefix));
        }
    }

    private String generateFilePath(String root, String displaySize, String locale, String prefix) {
        // For example, "io.sydatra.mpos.l10n/displays/40x2/prompts-40x2-en_US.json".
        return ASSET_PATH + root + "/" + displaySize + "/" + prefix + "-" + displaySize + "-" + locale + ASSET_EXT;
    }

    private void readAssetIntoCache(String key, String fileName) {
        String val = AssetsHandler.getInstance().readAssetIntoString(fileName);
        try {
            // Expects an object whose "localization" member maps prompt names to arrays of
            // strings. Any read, parse or cast failure is logged and ends the loop, keeping
            // entries already stored from this file.
            JsonObject jObjectWithLocalization = (JsonObject) Json.Default.decodeFromString(JsonObject.Companion.serializer(), val);

            JsonObject localization = (JsonObject) jObjectWithLocalization.get(ASSET_KEY);
            Set<String> keys = localization.getKeys();
            for (String arrayKey : keys) {
                JsonArray array = (JsonArray) localization.get(arrayKey);

                // read array lines into String array
                String[] cacheValue = new String[array.getSize()];
                for (int i = 0; i < cacheValue.length; i++) {
                    cacheValue[i] = ((JsonPrimitive) array.get(i)).getContent();
                }

                // put into cache
                cache.get(key).put(arrayKey, cacheValue);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't read asset=" + fileName, e);
        }
    }

    /**
     * Width -1 selects the "vipa" asset set. Any other width takes the widest listed size it
     * reaches: 48 gives "40x2", 32 gives "20x4", and widths below 20 also get "20x4".
     */
    private String displaySizeForAccessory(int accessoryDisplayWidth) {
        String displaySize = null;
        if (accessoryDisplayWidth == -1) {
            displaySize = "vipa";
        } else {
            for (int[] size : DISPLAY_SIZES) {
                if (accessoryDisplayWidth >= size[0]) {
                    displaySize = size[0] + "x" + size[1];
                    break;
                }
            }

            if (displaySize == null) {
                displaySize = DEFAULT_DISPLAY_SIZE;
            }

        }
        return displaySize;
    }

    /**
     * Checks if the input Locale is included in our supported Locales list, or falls back to a possible existing Locale with same language
     *
     * @param locale
     * @return a supported localization or a default loc
     */
    public static @NotNull Locale checkAndAssignLocaleWithFallbackToLanguage(@Nullable Locale locale) {

        // Null or unmatched locales give FALLBACK_DEFAULT, so the result is never null.
        Locale retVal = getSupportedLocale(locale, supportedLocales);

        if (retVal == null) {
            return FALLBACK_DEFAULT;
        }
        return retVal;

    }

    /**
     * Tries exact equality, then same language and country (ignoring parts such as the variant),
     * then same language alone, each pass in list order. For example, de_AT fails the first two
     * passes and resolves to GERMANY.
     */
    public static @Nullable Locale getSupportedLocale(@Nullable Locale locale, List<Locale> listToCheck) {
        if (locale == null) {
            return null;
        }

        // try to find perfect match
        for (Locale l : listToCheck) {
            if (l.equals(locale)) {
                return l;
            }
        }

        // try to find same language and country
        for (Locale l : listToCheck) {
            if (l.getLanguage().equals(locale.getLanguage())
                    && l.getCountry().equals(locale.getCountry())) {
                return l;
            }
        }

        // try to find same language
        for (Locale l : listToCheck) {
            if (l.getLanguage().equals(locale.getLanguage())) {
                return l;
            }
        }

        // no match found
        return null;
    }

    /**
     * Joins language and country with a hyphen, so CANADA_FRENCH gives "fr-CA"; a locale without a
     * country gives only the language, such as "de".
     */
    public static String getInApiFormat(Locale locale) {
        String country = locale.getCountry();

        if (country.length() > 0) {
            return locale.getLanguage() + "-" + country;
        }
        else {
            return locale.getLanguage();
        }
    }
}
