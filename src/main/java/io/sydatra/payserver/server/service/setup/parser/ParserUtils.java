/*
 * Parses a locale text such as "de-DE", "de_DE" or "de" into a Locale. A dash is checked for
 * before an underscore, and text with neither is treated as a bare language.
 */
package io.sydatra.payserver.server.service.setup.parser;

import java.util.Locale;

public class ParserUtils {
    private static final String DASH = "-";
    private static final String UNDERSCORE ="_";

    public static Locale convertToLocale(String localeInStringFormat) {
        Locale locale;

        // A null argument throws NullPointerException here.
        if(localeInStringFormat.contains(DASH)){
            locale = createLocaleWithLanguageAndCountry(localeInStringFormat, DASH);
        }else if(localeInStringFormat.contains(UNDERSCORE)){
            locale = createLocaleWithLanguageAndCountry(localeInStringFormat, UNDERSCORE);
        }else{
            locale = createLocaleWithLanguage(localeInStringFormat);
        }

        return locale;
    }

    private static Locale createLocaleWithLanguageAndCountry(String localeInStringFormat, String separator) {
        Locale locale;

        // split takes a regular expression, and both separators are literal characters there. It
        // also drops trailing empty parts: "de-" gives ["de"] and falls back to language only,
        // while "de-AT-x" gives three parts and likewise keeps only "de".
        String[] localeElements = localeInStringFormat.split(separator);

        if(localeElements.length == 2){
            locale = new Locale(localeElements[0], localeElements[1]);
        } else {
            //If only one of the two is present, we will create locale with created locale with language part
            locale = createLocaleWithLanguage(localeElements[0]);
        }

        return locale;
    }

    private static Locale createLocaleWithLanguage(String localeInStringFormat) {
        return new Locale(localeInStringFormat);
    }
}
