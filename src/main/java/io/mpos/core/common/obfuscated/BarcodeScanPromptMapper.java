/*
 * Maps each barcode scan state to the localized prompt shown for it. The three states before
 * scanning share the connecting prompt, and any state not listed maps to NONE.
 * BarcodeScanProcessImpl calls it after every state change to fill the information lines of its
 * details.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

class BarcodeScanPromptMapper {

    public static LocalizationPrompt toPrompt(BarcodeScanStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case FAILED:
                return LocalizationPrompt.FAILED;
            case WAITING_FOR_SCAN:
                return LocalizationPrompt.BARCODE_SCANNER_ACTIVE;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
        }
        return LocalizationPrompt.NONE;
    }
}
