/*
 * Information screen whose prompt depends on a PIN entry's status: PIN_OK when it was completed
 * and PIN_WRONG when it was incorrect.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class PinInformationScreen extends InformationToDisplay {

    private PinInformation pinInformation;

    PinInformationScreen(PinInformation pinInfo,DelayConfig delayConfig) {
        super(delayConfig);
        this.pinInformation = pinInfo;
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        // The status is read each time the prompt is requested, not when the screen is built.
        return getPromptFromPinInformation(this.pinInformation);
    }

    private LocalizationPrompt getPromptFromPinInformation(PinInformation pinInfo) {
        if (pinInfo.getStatus() == PinInformationStatus.COMPLETED) {
            return LocalizationPrompt.PIN_OK;
        }
        if (pinInfo.getStatus() == PinInformationStatus.INCORRECT) {
            return LocalizationPrompt.PIN_WRONG;
        }
        // Any status other than COMPLETED or INCORRECT gives no prompt, so callers may receive
        // null.
        return null;
    }

}
