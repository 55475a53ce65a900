/*
 * Information screen whose prompt is always CARD_INVALID_START_DATE. Its display time comes from
 * the base class's DelayConfig.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class InvalidStartDateScreen extends InformationToDisplay {

    InvalidStartDateScreen(DelayConfig delayConfig) {
        super(delayConfig);
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return LocalizationPrompt.CARD_INVALID_START_DATE;
    }

}
