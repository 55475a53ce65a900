package io.mpos.platform;

import java.util.Locale;

/**
 * A {@link LocalizationToolbox} whose locale can be changed at run time.
 */
public interface SettableLocalizationToolbox extends LocalizationToolbox {

    void setLocale(Locale locale);
}
