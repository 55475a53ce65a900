/*
 * Supplies localization arrays by passing each request to the LocalizationServer given to its
 * constructor rather than to the singleton.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

public class ServerLocalizationArrayProvider implements LocalizationArrayProvider {

    private final LocalizationServer localizationServer;

    public ServerLocalizationArrayProvider(LocalizationServer localizationServer) {
        this.localizationServer = localizationServer;
    }

    @Override
    public String[] getLocalizationArray(LocalizationPromptParameters parameters) {
        // Returns the server's centered array for these parameters without changing it.
        return this.localizationServer.getCenteredLocalizationArray(parameters);
    }
}
