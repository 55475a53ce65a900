/*
 * Abstraction for fetching the localized text lines of a prompt from its parameters.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPromptParameters;

public interface LocalizationArrayProvider {
    String[] getLocalizationArray(LocalizationPromptParameters parameters);
}
