/*
 * Information screen whose prompt is always EXPIRED_CARD. Its display time comes from the base
 * class's DelayConfig.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class ExpiredApplicationScreen extends InformationToDisplay {

    ExpiredApplicationScreen(DelayConfig delayConfig) {
        super(delayConfig);
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return LocalizationPrompt.EXPIRED_CARD;
    }

}
