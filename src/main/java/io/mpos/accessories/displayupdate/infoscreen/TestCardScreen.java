/*
 * Information screen whose prompt is always TEST_CARD. It is queued by
 * AdditionalInfo.addTestCardInfo.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class TestCardScreen extends InformationToDisplay {

    TestCardScreen(DelayConfig delayConfig) {
        super(delayConfig);
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return LocalizationPrompt.TEST_CARD;
    }

}
