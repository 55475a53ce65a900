/*
 * Maps each combined MOTO verification outcome to its confirmation prompt. Any outcome without its
 * own case falls back to the data-not-checked prompt, the same one DATA_NOT_CHECKED gets.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.AskForMotoResultConfirmation;

public class MotoResultConfirmationPrompt {

    public LocalizationPrompt getPromptFor(AskForMotoResultConfirmation motoResult) {
        // A null outcome makes this switch throw NullPointerException instead of reaching default.
        switch (motoResult) {
            case ALL_MATCH:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_ALL_MATCH;
            case CVV_MATCH_ONLY:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_CVV_MATCH_ONLY;
            case ADDRESS_MATCH_ONLY:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_ADDRESS_MATCH_ONLY;
            case NO_DATA_MATCHES:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_NO_DATA_MATCHES;
            case DATA_NOT_CHECKED:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED;
            default:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED;
        }
    }

}
