/*
 * Base for information screens: each subclass supplies a prompt, and every screen's display time
 * is the DelayConfig's information display timeout.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

public abstract class InformationToDisplay {

    private final DelayConfig delayConfig;

    public InformationToDisplay(DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
    }

    public abstract LocalizationPrompt getLocalizationPrompt();

    public long getDisplayTime() {
        return delayConfig.getInformationDisplayTimeout();
    }
}
