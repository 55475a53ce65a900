/*
 * Contract for turning prompt parameters into an array of display strings.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPromptParameters;

public interface LocalizationArrayProvider {

    String[] getLocalizationArray(LocalizationPromptParameters localizationPromptParameters);

}
