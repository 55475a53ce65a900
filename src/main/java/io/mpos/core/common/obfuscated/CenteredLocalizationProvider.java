/*
 * Implements LocalizationArrayProvider over a LocalizationServer given at construction, returning
 * its centered prompt lines.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

public class CenteredLocalizationProvider implements LocalizationArrayProvider {

    private final LocalizationServer localizationServer;

    public CenteredLocalizationProvider(LocalizationServer localizationServer) {
        this.localizationServer = localizationServer;
    }

    @Override
    public String[] getLocalizationArray(LocalizationPromptParameters localizationPromptParameters) {
        return this.localizationServer.getCenteredLocalizationArray(localizationPromptParameters);
    }

}
