/*
 * Static lookups that take a detailed step of a printing, transaction, accessory or card reading
 * process and give either its coarser overall state or the LocalizationPrompt shown for it. Each
 * method switches over the detail value with no default label, and any value without a case falls
 * through to the single return after the switch. A new detail value therefore maps silently to
 * that fallback rather than failing. A null argument throws NullPointerException at the switch.
 * informationFor chains the accessory promptFor into Strings2 to give display lines, and promptFor
 * and stateFor are overloaded, so the argument's enum type picks the mapping.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

/**
 * Maps the detailed state of a process to its overall state and to the prompt shown for it.
 */
class AccessoryProcessStates {

    /**
     * The prompt shown for a printing step; INITIALIZED and FETCHING_TRANSACTION have none.
     */
    static LocalizationPrompt promptFor(PrintingProcessDetailsStateDetails details) {
        // Example: SENT_TO_PRINTER gives PROVIDER_COMPONENT_PRINTER_SENT, while a printing detail
        // with no case gives NONE from the line after the switch.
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
        // Both connecting details collapse into CONNECTING_TO_ACCESSORY, so a wait for the printer
        // and a first printer connection cannot be told apart at this level. Details without a
        // case give CREATED.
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
        // Reached only by details with no case above.
        return PrintingProcessDetailsState.CREATED;
    }

    /**
     * The overall state of a transaction step: each waiting step has its own state, the other
     * processing steps count as PROCESSING.
     */
    static TransactionProcessDetailsState getStateForDetails(TransactionProcessDetailsStateDetails details) {
        // Four connecting details, including checking for and installing an update, collapse to
        // CONNECTING_TO_ACCESSORY. APPROVED_PARTIALLY counts as APPROVED, so only the prompt tells
        // a partial approval apart.
        switch (details) {
            case INITIALIZED:
                return TransactionProcessDetailsState.CREATED;
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return TransactionProcessDetailsState.PREPARING;
            case INITIALIZING_TRANSACTION_QUERYING:
            case INITIALIZING_TRANSACTION_REGISTERING:
                return TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
            case PROCESSING_WAITING_FOR_CARD_DATA_INPUT:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
            case PROCESSING_WAITING_FOR_ADDRESS_INPUT:
                return TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
            case PROCESSING_WAITING_FOR_ORDER_TYPE_INPUT:
                return TransactionProcessDetailsState.WAITING_FOR_ORDER_TYPE_INPUT;
            case PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION:
                return TransactionProcessDetailsState.WAITING_FOR_VERIFICATION_DATA_CONFIRMATION;
            case PROCESSING_WAITING_FOR_SCAN:
                return TransactionProcessDetailsState.WAITING_FOR_SCAN;
            case APPROVED:
            case APPROVED_PARTIALLY:
                return TransactionProcessDetailsState.APPROVED;
            case ACCEPTED:
                return TransactionProcessDetailsState.ACCEPTED;
            case DECLINED:
                return TransactionProcessDetailsState.DECLINED;
            case ABORTED:
                return TransactionProcessDetailsState.ABORTED;
            case FAILED:
                return TransactionProcessDetailsState.FAILED;
            case INCONCLUSIVE:
                return TransactionProcessDetailsState.INCONCLUSIVE;
        }
        // Reached by processing details without a case, such as
        // PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL and PROCESSING_COMPLETED, which both count as
        // PROCESSING.
        return TransactionProcessDetailsState.PROCESSING;
    }

    /**
     * The prompt shown for a transaction step; INITIALIZED has none, so no update is posted for
     * it.
     */
    static LocalizationPrompt getPromptForDetails(TransactionProcessDetailsStateDetails details) {
        // The cases differ from getStateForDetails. Processor approval and completing get their
        // own prompts here, while the address, order type and verification confirmation steps,
        // which do have their own states, fall to PROCESSING_TRANSACTION.
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return LocalizationPrompt.PROVIDER_COMPONENT_TIPPING_ASKING_FOR_TIP;
            case INITIALIZING_TRANSACTION_QUERYING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            case INITIALIZING_TRANSACTION_REGISTERING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_REGISTERING;
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return LocalizationPrompt.PRESENT_CARD;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return LocalizationPrompt.REMOVE_CARD;
            case PROCESSING_WAITING_FOR_CARD_DATA_INPUT:
                return LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT;
            case PROCESSING_WAITING_FOR_SCAN:
                return LocalizationPrompt.SCAN_CODE;
            case PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL:
                return LocalizationPrompt.WAITING_FOR_PROCESSOR_APPROVAL;
            case PROCESSING_COMPLETED:
                return LocalizationPrompt.COMPLETING_TRANSACTION;
            case APPROVED:
                return LocalizationPrompt.PROVIDER_APPROVED;
            case APPROVED_PARTIALLY:
                return LocalizationPrompt.PROVIDER_APPROVED_PARTIALLY;
            case ACCEPTED:
                return LocalizationPrompt.PROVIDER_ACCEPTED;
            case DECLINED:
                return LocalizationPrompt.PROVIDER_DECLINED;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_ABORTED;
            case FAILED:
                return LocalizationPrompt.PROVIDER_FAILED;
            case INCONCLUSIVE:
                return LocalizationPrompt.PROVIDER_INCONCLUSIVE;
        }
        // The generic processing prompt for every detail without a case above.
        return LocalizationPrompt.PROCESSING_TRANSACTION;
    }

    /**
     * The overall state of an accessory step: connecting (also retrying and provisioning the link)
     * and checking for or installing an update each have their own state; disconnecting belongs to
     * the CREATED process until it ends.
     */
    static AccessoryProcessDetailsState stateFor(AccessoryProcessDetailsStateDetails details) {
        // Example: CONNECTING_TO_ACCESSORY_RETRYING and PROVISIONING_ACCESSORY both give
        // CONNECTING_TO_ACCESSORY, even though promptFor shows a different prompt for
        // provisioning.
        switch (details) {
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_RETRYING:
            case PROVISIONING_ACCESSORY:
                return AccessoryProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case CHECKING_FOR_UPDATE:
            case UPDATING_ACCESSORY:
                return AccessoryProcessDetailsState.UPDATING_ACCESSORY;
            case COMPLETED:
                return AccessoryProcessDetailsState.COMPLETED;
            case ABORTED:
                return AccessoryProcessDetailsState.ABORTED;
            case FAILED:
                return AccessoryProcessDetailsState.FAILED;
        }
        return AccessoryProcessDetailsState.CREATED;
    }

    /**
     * The prompt for an accessory step. A retry shows the same connecting prompt as a first
     * attempt, provisioning shows the link configuration prompt, and disconnecting has its own
     * prompt even though stateFor gives it CREATED. The end states use the generic COMPLETED,
     * ABORTED and FAILED prompts, not PROVIDER ones. Details without a case give NONE.
     */
    static LocalizationPrompt promptFor(AccessoryProcessDetailsStateDetails details) {
        switch (details) {
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_RETRYING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case UPDATING_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case PROVISIONING_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONFIGURING_CONNECTION_LINK;
            case DISCONNECTING_FROM_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_DISCONNECTING;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case FAILED:
                return LocalizationPrompt.FAILED;
        }
        return LocalizationPrompt.NONE;
    }

    /**
     * The overall state of a card reading step: connecting, checking for and installing an update
     * count as CONNECTING_TO_ACCESSORY.
     */
    static CardProcessDetailsState stateForDetails(CardProcessDetailsStateDetails details) {
        // Details without a case give CREATED, so the card process reports no separate state
        // between connecting and waiting for the card.
        switch (details) {
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return CardProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case WAITING_FOR_CARD_PRESENTATION:
                return CardProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case COMPLETED:
                return CardProcessDetailsState.COMPLETED;
            case ABORTED:
                return CardProcessDetailsState.ABORTED;
            case FAILED:
                return CardProcessDetailsState.FAILED;
        }
        return CardProcessDetailsState.CREATED;
    }

    /**
     * The prompt shown for a card reading step; INITIALIZED has none, so no update is posted for
     * it.
     */
    static LocalizationPrompt promptForDetails(CardProcessDetailsStateDetails details) {
        // The end states reuse the same generic COMPLETED, ABORTED and FAILED prompts as accessory
        // steps, and the connecting and update prompts match those of transaction steps.
        switch (details) {
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case WAITING_FOR_CARD_PRESENTATION:
                return LocalizationPrompt.PRESENT_CARD;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case FAILED:
                return LocalizationPrompt.FAILED;
        }
        // Details without a case give NONE.
        return LocalizationPrompt.NONE;
    }

    /**
     * The centered, localized lines of the accessory step's prompt.
     */
    static String[] informationFor(AccessoryProcessDetailsStateDetails details) {
        // Example: CONNECTING_TO_ACCESSORY_RETRYING goes through promptFor to
        // PROVIDER_ACCESSORY_CONNECTING, so its lines match those of a first connection attempt.
        return Strings2.getCenteredLocalizationArray3(promptFor(details));
    }
}
