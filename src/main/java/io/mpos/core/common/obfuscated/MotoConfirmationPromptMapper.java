/*
 * Maps the outcome of a MOTO data check to the confirmation prompt shown for it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.AskForMotoResultConfirmation;

public class MotoConfirmationPromptMapper {

    /**
     * Each of the five named values has its own prompt. Any other value falls back to the
     * DATA_NOT_CHECKED prompt, and a null argument throws NullPointerException at the switch.
     */
    public LocalizationPrompt toPrompt(AskForMotoResultConfirmation motoResultConfirmation) {
        switch (motoResultConfirmation) {
            case ALL_MATCH:        return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_ALL_MATCH;
            case CVV_MATCH_ONLY:   return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_CVV_MATCH_ONLY;
            case ADDRESS_MATCH_ONLY: return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_ADDRESS_MATCH_ONLY;
            case NO_DATA_MATCHES:  return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_NO_DATA_MATCHES;
            case DATA_NOT_CHECKED: return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED;
            default:               return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED;
        }
    }

}
