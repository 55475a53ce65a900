package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;

/**
 * Maps the detailed state of a process to its overall state and to the prompt shown for it.
 */
class AccessoryProcessStates {

    /**
     * The prompt shown for a printing step; INITIALIZED and FETCHING_TRANSACTION have none.
     */
    static LocalizationPrompt promptFor(PrintingProcessDetailsStateDetails details) {
        switch (details) {
            case CONNECTING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING_PRINTER;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_PRINTER;
            case SENDING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENDING;
            case SENT_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENT;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_ABORTED;
            case FAILED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_FAILED;
        }
        return LocalizationPrompt.NONE;
    }

    /**
     * The overall state of a printing step: a sent receipt completes the process.
     */
    static PrintingProcessDetailsState stateFor(PrintingProcessDetailsStateDetails details) {
        switch (details) {
            case CONNECTING_TO_PRINTER:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return PrintingProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case SENDING_TO_PRINTER:
                return PrintingProcessDetailsState.PRINTING;
            case SENT_TO_PRINTER:
                return PrintingProcessDetailsState.COMPLETED;
            case ABORTED:
                return PrintingProcessDetailsState.ABORTED;
            case FAILED:
                return PrintingProcessDetailsState.FAILED;
        }
        return PrintingProcessDetailsState.CREATED;
    }
}
