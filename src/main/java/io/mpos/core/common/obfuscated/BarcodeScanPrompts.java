/*
 * Maps each detailed barcode scan state to the prompt shown for it. INITIALIZED and both
 * connecting states share the connecting prompt, and any value not listed falls through to NONE.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

class BarcodeScanPrompts {

    public static LocalizationPrompt toPrompt(BarcodeScanStateDetails state) {

        switch (state) {
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case FAILED:
                return LocalizationPrompt.FAILED;
            case WAITING_FOR_SCAN:
                return LocalizationPrompt.BARCODE_SCANNER_ACTIVE;
            case INITIALIZED:
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
        }

        return LocalizationPrompt.NONE;
    }

}
