package io.mpos.shared.localization;

import io.mpos.logger.Log;
import io.mpos.shared.helper.AssetsHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that localizes display prompts and errors. Dictionaries are cached per key
 * "<displaySize>;<locale>", for example "20x4;de_DE", and each maps a prompt key to its display
 * lines.
 */
public class LocalizationServer {

    private static final String TAG = "I18n";
    private static final String KEY_SEPARATOR = ";";
    private static final String[] LOCALIZATION_FILES_PREFIXES = new String[]{"prompts", "reasons"};

    private static final LocalizationServer INSTANCE = new LocalizationServer();
    public static final Locale FALLBACK_DEFAULT = Locale.US;
    /**
     * getSupportedLocale walks this list in order, so on a language-only match the earlier entry
     * wins. "fr_CH" maps to FRANCE rather than CANADA_FRENCH, and "zh_TW" maps to CHINA.
     */
    public static List<Locale> supportedLocales;
    public static List<Locale> localesForInteracLanguageSelectionScreen;
    public static final int DEFAULT_SYSTEM_DISPLAY_SIZE = 40;
    /**
     * The array list defines the display sizes that will be used. It should contain
     * the maxDisplaySize and numberOfLines supported.
     */
    private static final int[][] DISPLAY_SIZES = {
            { 40, 2 },
            { 20, 4 }
    };

    /**
     * Used when lineWidth is below every width in DISPLAY_SIZES, for example 12 or 0.
     */
    private static final String DEFAULT_DISPLAY_SIZE = "20x4";

    private final Map<String, Map<String, String[]>> cache = new HashMap<>();

    static {
        // order does matter here
        supportedLocales = Arrays.asList(
            Locale.US,
            Locale.UK,
            Locale.GERMANY,
            Locale.FRANCE,
            Locale.CANADA_FRENCH,
            Locale.ITALY,
            new Locale("nl", "BE"),     //dutch + belgium
            new Locale("pt", "PT"),     //portuguese + portugal
            new Locale("es", "ES"),     //spanish + spain
            new Locale("fi", "FI"),     //finnish + finland
            new Locale("pl", "PL"),     //polish + poland
            new Locale("sv", "SE"),     //swedish + sweden
            new Locale("cs", "CZ"),     //czech + czech republic
            new Locale("da", "DK"),     //danish + denmark
            new Locale("hu", "HU"),     //hungarian + hungary
            new Locale("lt", "LT"),     //lithuanian + lithuania
            new Locale("lv", "LV"),     //latvian + latvia
            new Locale("nb", "NO"),     //norwegian bokmål + norway
            Locale.CHINA,
            new Locale("zh", "HK")      //chinese + hong kong
        );

        localesForInteracLanguageSelectionScreen = Arrays.asList(
                Locale.US,
                Locale.CANADA_FRENCH
        );
    }

    /**
     * Private constructor.
     */
    private LocalizationServer() {
        // intentionally blank
    }

    /**
     * The singleton instance.
     *
     * @return the instance.
     */
    public static LocalizationServer getInstance() {
        return INSTANCE;
    }

    /**
     * A null prompt, or a null or empty main prompt, yields null without touching the cache.
     */
    private String[] getLocalization(LocalizationPromptParameters complexPrompt) {
        if (complexPrompt == null || (complexPrompt.getMainPrompt() == null || complexPrompt.getMainPrompt().equals(""))) {
            return null;
        }
        int lineWidth = complexPrompt.getLineWidth();
        Locale language = complexPrompt.getLocale();

        String key = buildKey(language, lineWidth);

        // The dictionary for a key is loaded only once. Even when its files are missing or
        // malformed, it is not reread until clearCache.
        if (!dictionaryLoaded(key)) {
            internalLoadIntoCache(key);
        }
        String[] promptLines = internalLoadFromCache(key, complexPrompt);

        if (promptLines != null) {
            return promptLines;
        }

        Log.w(TAG, "Could not load localization for prompt=" + complexPrompt + ", key=" + key + ", locale=" + language + ", lineWidth=" + lineWidth);
        return null;

    }


    /**
     * Tries to load the prompt with each of the prioritized full prompt combinations
     * built from the main prompt, transaction type and workflow type, in order.
     * @param key, combination of display size and locale
     * @param complexPrompt, all kind of prompts/strings parameters used for the localization
     * @return null if all failed, otherwise returns with the localized lines found
     */
    private String[] internalLoadFromCache(String key, LocalizationPromptParameters complexPrompt) {
        // Candidates are tried in the order getPrioritizedFullPrompts returns them, and the first
        // one present wins.
        List<String> fullPrompts = LocalizationPromptParameters.getPrioritizedFullPrompts(complexPrompt.getMainPrompt(), complexPrompt.getTransactionType(),
                complexPrompt.getWorkflowType());
        for (String fullPrompt : fullPrompts) {
            String[] lines = internalLoadFromCache(key, fullPrompt);
            if (lines != null) {
                return lines;
            }
        }
        return null; // no localization was found with all the options
    }


    private boolean dictionaryLoaded(String key) {
        return cache.containsKey(key);
    }

    /**
     * Returns the localized prompt with its lines centered.
     *
     * @return localizedPrompt
     */
    public String[] getCenteredLocalizationArray(LocalizationPromptParameters prompt) {
        return getLocalizationArrayWithReplacedVariables(prompt, true);
    }

    /**
     * Returns the localized prompt without centering.
     *
     * @return localizedPrompt
     */
    public String[] getLocalizationArray(LocalizationPromptParameters prompt) {
        return getLocalizationArrayWithReplacedVariables(prompt, false);
    }

    /**
     * Shared implementation of both public methods.
     */
    private String[] getLocalizationArrayWithReplacedVariables(LocalizationPromptParameters prompt, boolean center) {
        String[] localization = getLocalization(prompt);

        if (localization == null) {
            return null;
        }

        // The lines are a copy from internalLoadFromCache, so replacing variables in place leaves
        // the cached lines unchanged.
        replaceVariable(prompt.getArguments(), localization);

        if (center) {
            localization = centerArrayLines(localization, prompt.getLineWidth());
        }

        return localization;
    }

    /**
     * Each argument fills the first line that still contains "$", and a null argument becomes "".
     * For example, "Total $amount$" with "10.00" gives "Total 10.00". Arguments beyond the
     * available "$" lines are ignored.
     */
    private void replaceVariable(String[] argumentsArray, String[] localization) {
        if (argumentsArray == null) { // nothing to do
            return;
        }

        for (String argument : argumentsArray) {
            for (int i = 0; i < localization.length; i++) {
                String line = localization[i];
                if (line.contains("$")) {
                    localization[i] = replaceVariableFromLineWith(line, argument == null ? "" : argument);
                    break;
                }
            }
        }
    }

    private String replaceVariableFromLineWith(String Line, String argument) {
        // The pattern is greedy, so everything from the first to the last "$" on the line is
        // replaced. quoteReplacement keeps "$" and "\" in the argument literal instead of treating
        // them as group references.
        return Line.replaceAll("\\$.*\\$", Matcher.quoteReplacement(argument));
    }

    /**
     * Gets the error array with the lineWidth specified for that locale or fallback if it is
     * not supported.
     *
     * @param complexPrompt is information about the field, the formCode and the
     *                     errorCode.
     * @return the localized error lines if they exist, otherwise null.
     */
    public String[] getLocalizationError(LocalizationPromptParameters complexPrompt) {
        // Errors always use a one-line size of the raw width, not DISPLAY_SIZES. Width 20 with
        // de_DE gives key "20x1;de_DE" and the file
        // "io.sydatra.mpos.l10n/errors/20x1/errors-20x1-de_DE.json".
        Locale locale = checkAndAssignLocaleWithFallbackToLanguage(complexPrompt.getLocale());
        String key = complexPrompt.getLineWidth() + "x1" + KEY_SEPARATOR + locale.toString();
        if (!cache.containsKey(key)) {
            // The empty map is stored before reading, so readAssetIntoCache has a target and a
            // failed read is not retried.
            cache.put(key, new HashMap<String, String[]>());
            readAssetIntoCache(key, generateFilePath("errors", complexPrompt.getLineWidth() + "x1", locale.toString(), "errors"));
        }
        return internalLoadFromCache(key, complexPrompt);
    }

    /**
     * Gets centered error for displays that need it.
     *
     * @param complexPrompt;
     * @return the localized error.
     */
    public String[] getCenteredLocalizationError(LocalizationPromptParameters complexPrompt) {
        String[] errorlines = getLocalizationError(complexPrompt);
        if (errorlines != null) {
            return centerArrayLines(errorlines, complexPrompt.getLineWidth());
        }
        return null;
    }

    /**
     * Centers an array of strings to the lineWidth specified.
     *
     * @param text        the text to center
     * @param startLength length of the line.
     * @return the centered text.
     */

    public static String[] centerArrayLines(String[] text, int startLength) {

        // A width of 0 or less, such as -1 for "vipa", returns the same array unchanged, not a
        // copy.
        if (startLength <= 0) {
            return text;
        }

        String[] result = new String[text.length];
        for (int i = 0; i < text.length; i++) {
            result[i] = center(text[i], startLength);
        }
        return result;
    }

    /**
     * Centers a string to the lineWidth specified.
     *
     * @param originalLine the line of text to center.
     * @param startLength  width of the line to center within.
     * @return the centered line.
     */
    public static String center(String originalLine, int startLength) {
        // The line is padded with startLength spaces on each side, then the middle startLength
        // characters are taken. "AB" at width 6 gives a 14-char string, position 4, and "  AB  ".
        // An odd remainder puts the extra space on the right. Longer lines are cut evenly from
        // both ends: "ABCDEFGH" at width 4 gives "CDEF".
        String format = String.format("%" + startLength + "s%s%" + startLength + "s", "", originalLine, "");
        float position = format.length() / 2.0F - startLength / 2.0F;
        return format.substring((int) position, (int) (position + startLength));
    }

    private String[] internalLoadFromCache(String key, String fullPromptKey) {
        Map<String, String[]> values = cache.get(key);

        if (values == null) {
            return null;
        }

        String[] result = values.get(fullPromptKey);

        // A copy is returned so callers may modify the lines without changing the cache.
        return result == null ? null : Arrays.copyOf(result, result.length); // defensive copy
    }

    /**
     * US at width 40 gives "40x2;en_US", and width -1 gives "vipa;en_US".
     */
    private String buildKey(Locale locale, int lineWidth) {
        Locale language = checkAndAssignLocaleWithFallbackToLanguage(locale);
        return displaySizeForAccessory(lineWidth) + KEY_SEPARATOR + language.toString();
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Both the prompts and reasons files are merged into one map. A key present in both takes the
     * value from reasons, which is read last. Splitting relies on ";" not occurring in the display
     * size or Locale.toString().
     */
    private void internalLoadIntoCache(String key) {
        cache.put(key, new HashMap<String, String[]>());
        String displaySize = key.split(KEY_SEPARATOR)[0];
        String locale = key.split(KEY_SEPARATOR)[1];
        for (String filePrefix : LOCALIZATION_FILES_PREFIXES) {
            readAssetIntoCache(key, generateFilePath("displays", displaySize, locale, filePrefix));
        }
    }

    private String generateFilePath(String type, String displaySize, String locale, String filePrefix) {
        // "displays", "20x4", "en_US", "prompts" gives
        // "io.sydatra.mpos.l10n/displays/20x4/prompts-20x4-en_US.json".
        return "io.sydatra.mpos.l10n/" + type + "/" + displaySize + "/" + filePrefix + "-" + displaySize + "-" + locale + ".json";
    }

    /**
     * Expects a root object with a "localization" object mapping each prompt key to an array of
     * line strings. On JSONException, entries already added from this file stay in the cache.
     */
    private void readAssetIntoCache(String key, String fileName) {
        String fileString = AssetsHandler.getInstance().readAssetIntoString(fileName);
        JSONObject rootObject;
        try {
            rootObject = new JSONObject(fileString).getJSONObject("localization");
            Iterator<?> iterator = rootObject.keys();
            while (iterator.hasNext()) {
                String propertyKey = (String) iterator.next();
                JSONArray localizationArray = rootObject.optJSONArray(propertyKey);
                String[] resultArray = new String[localizationArray.length()];
                for (int i = 0; i < localizationArray.length(); i++) {
                    resultArray[i] = localizationArray.getString(i);
                }
                // The map for the key always exists here, because both callers put it before
                // reading.
                cache.get(key).put(propertyKey, resultArray);
            }
        } catch (final JSONException e) {
            Log.e(TAG, "Can't read asset=" + fileName, e);
        }
    }

    /**
     * The first row whose width is not above lineWidth wins, so DISPLAY_SIZES must stay in
     * descending width order. 48 gives "40x2", 25 gives "20x4", and -1 gives "vipa".
     */
    private String displaySizeForAccessory(int lineWidth) {
        if (lineWidth == -1) {
            return "vipa";
        }
        for (int[] pair : DISPLAY_SIZES) {
            if (lineWidth >= pair[0]) {
                return pair[0] + "x" + pair[1];
            }
        }

        return DEFAULT_DISPLAY_SIZE; // fallback
    }

    /**
     * Assign locale to supported one, falling back to the default locale.
     */
    @NotNull
    public static Locale checkAndAssignLocaleWithFallbackToLanguage(@Nullable Locale locale) {
        Locale supportedLocale = getSupportedLocale(locale, supportedLocales);
        // A null or unmatched locale falls back to US.
        return supportedLocale != null ? supportedLocale : FALLBACK_DEFAULT;
    }

    /**
     * This makes three passes in list order: an exact equals, then language plus country ignoring
     * script and variant, then language alone. It returns null when none match or the locale is
     * null.
     */
    @Nullable
    public static Locale getSupportedLocale(@Nullable Locale locale, List<Locale> locales) {
        if (locale == null) {
            return null;
        }

        for (Locale supportedLocale : locales) {
            if (supportedLocale.equals(locale)) {
                return supportedLocale;
            }
        }

        for (Locale supportedLocale : locales) {
            if (supportedLocale.getLanguage().equals(locale.getLanguage()) && supportedLocale.getCountry().equals(locale.getCountry())) {
                return supportedLocale;
            }
        }

        for (Locale supportedLocale : locales) {
            if (supportedLocale.getLanguage().equals(locale.getLanguage())) {
                return supportedLocale;
            }
        }

        return null;
    }

    /**
     * Uses a hyphen, unlike Locale.toString(): GERMANY gives "de-DE", and a locale without a
     * country gives just "de".
     */
    public static String getInApiFormat(Locale locale) {
        String country = locale.getCountry();
        if (country.length() > 0) {
            return locale.getLanguage() + "-" + locale.getCountry();
        } else {
            return locale.getLanguage();
        }
    }

}
