/*
 * Builds a table of the response codes the reader can return. Each named property is a
 * ResponseCode made by register, which also stores it in a map keyed by its hex code while the
 * object initializes. Callers can use the properties as fixed constants, or pass a code received
 * at run time to sw to get its registered entry or a placeholder for an unknown code. Property
 * initializers run in declaration order, so the map has to exist before the first register call.
 */
package io.mpos.accessories.ingenico

import io.mpos.platform.logging.kLog
import io.mpos.util.HexString
import io.mpos.util.hex

/**
 * The object initializes once, on first use, so every registration runs exactly once before any
 * member is read.
 */
internal object IngenicoResponseCode {
    /**
     * Declared above every register call; if it were moved below them, it would still be null when
     * the first initializer runs. Only register writes to it, so after initialization it holds
     * exactly the entries registered below.
     */
    private val responseCodesByCode = mutableMapOf<HexString, ResponseCode>()

    /**
     * Converts codeHex with hex(), pairs it with the description, and records the result before
     * returning it, so each property below can also be reached through sw.
     */
    private fun register(codeHex: String, description: String): ResponseCode =
            ResponseCode(codeHex.hex(), description)
                    .also {
                        // When a code repeats, the later entry wins: the warning prints both
                        // entries, and the assignment below replaces the earlier one.
                        if (it.code in responseCodesByCode) {
                            kLog.warn("ResponseCode", "Overriding existing ResponseCode with the same code, existing: ${responseCodesByCode[it.code]}, new: $it")
                        }
                        responseCodesByCode[it.code] = it
                    }

    /**
     * An unregistered code is not added to the map. For example, 8E0C gets a new ResponseCode
     * described as "Unknown response code", and that object still equals any other ResponseCode
     * with the same code.
     */
    fun sw(code: HexString): ResponseCode = responseCodesByCode[code] ?: ResponseCode(code, "Unknown response code")

    // @formatter:off
    val powerCouldNotBeApplied = register("8200", "Power could not be applied to the card")
    /**
     * Codes in the 82 and 8E ranges report card power faults and card reader or command errors.
     */
    val cardIsDrawingTooMuchCurrent = register("8201", "Card is drawing too much current")
    val readerNotResponding = register("8E00", "Card Reader not responding")
    val invalidOverallCommandLength = register("8E01", "Invalid Overall Command Length")
    val invalidTransmittedDataLength = register("8E02", "Invalid Transmitted Data Length")
    val invalidInstruction = register("8E03", "Invalid Instruction")
    val instructionNotSupported = register("8E04", "Instruction not supported by this reader")
    val invalidParameters = register("8E05", "Invalid Parameters")
    val transmittedDataLengthDoesNotMatchLc = register("8E06", "Transmitted Data Length does not match Lc")
    val invalidTransmittedData = register("8E07", "Invalid Transmitted Data")
    val lastTransmittedByteIsNotZero = register("8E08", "Last Transmitted byte is not ‘00’")
    val nothingToDo = register("8E09", "Command not valid at this point")
    val timeout = register("8E0A", "Timeout has expired")
    val cancelledByApplication = register("8E0B", "Command cancelled upon receipt of a Cancel Wait command")
    val readerGeneralError = register("8E81", "Card reader general error")
    val readerCommunicationsError = register("8E82", "Card reader communications error")
    val readerRejectedCommand = register("8E83", "Card reader rejected command")
    val cardNotPresent = register("8E84", "Card not present or not fully inserted")
    val cardNotPoweredUp = register("8E85", "Card not powered up")
    val cardInterfaceGeneralError = register("8E86", "Card interface general error")
    /**
     * 9000 marks a successful command. Comparing a received ResponseCode with successful works
     * because equality checks only the code.
     */
    val successful = register("9000", "Successful")
    /**
     * The C1 range covers EMV data, AID and RSA key errors, and C18x covers handle timeouts and
     * contactless outcomes.
     */
    val mandatoryEmvTlvDataMissing = register("C100", "Mandatory EMV TLV data missing")
    val storageFull = register("C101", "Storage Full (too many AIDs or RSA public keys)")
    val nonEmvCardOrCardError = register("C102", "Non EMV card or card error")
    val noMutuallySupportedAids = register("C103", "No mutually supported AIDs")
    val aidNotInListOfMutuallySupportedAids = register("C104", "AID not in list of mutually supported AIDs")
    val dolNotConfigured = register("C105", "DOL not configured")
    val rsaKeyNotFound = register("C106", "RSA Key not found")
    val noRsaKeysAvailable = register("C107", "No RSA Keys available")
    val duplicateRsaKey = register("C108", "Duplicate RSA Key")
    val duplicateAid = register("C109", "Duplicate AID")
    val applicationBlocked = register("C10A", "Application blocked")
    val cardBlocked = register("C10B", "Card Blocked")
    val timedOutWaitingForSsaHandle = register("C180", "Timed out waiting for SSA handle to become available")
    val unableToObtainSsaHandle = register("C181", "Unable to obtain SSA handle")
    val timedOutWaitingForPeripheralHandle = register("C182", "Timed out waiting for peripheral handle to become available (e.g. smartcard)")
    val unableToObtainPeripheralHandle = register("C183", "Unable to obtain peripheral handle (e.g. smartcard)")
    val contactlessFailedRetryContact = register("C184", "Revert. Contactless transaction has failed but may be attempted over a contact interface")
    val iccCardInsertedDuringContactless = register("C185", "ICC card has been inserted when PIN-Pad configured to only process Contactless transactions")
    val contactlessTransactionWasNotAllowedToProceed = register("C186", "A contactless transaction was not allowed to proceed and no other transaction entry methods were allowed")
    val contactlessApplicationError = register("C187", "An application error occurred during a contactless transaction")
    val odcvmRequested = register("C188", "A payment device requested a return to discovery processing for Consumer CVM but the external device controls the PIN- Pad display – the external device should update the display and restart contactless processing.");
    val errorsInRiskParameter = register("C189", "Errors (e.g. unhandled transaction type) exist in the risk parameter records submitted using tag DF6B. See Appendix D.");
    val contactlessFailedRetryContactDisabled = register("C18A", "Revert. Contactless transaction has failed and may be attempted using contact ICC only but PIN-Pad ICC processing is not enabled.");
    val fallbackToOtherContactlessCard = register("C18B", "Contactless transaction requires a fallback to present another card message. This would be returned where the POS manages the display.");


    // begin special one

    val pinCancelled = register("FFFE", "PIN entry cancelled")
    val cancelled = register("FFFF", "User cancelled")
    /**
     * The C0 range gives PIN entry and PIN change states. No code string in this object appears
     * twice, so initialization logs no override warning.
     */
    val firstPinEntryPrompt = register("C003", "First PIN Entry Prompt")
    val retryPinEntryPrompt = register("C004", "Retry PIN Entry Prompt")
    val lastPinEntryPrompt = register("C005", "Last PIN Entry Prompt")
    val pinEntryInProgress = register("C006", "PIN Entry in Progress")
    val pinEntrySuccessful = register("C007", "PIN Entry Successful")
    val pinEntryFailed = register("C008", "PIN Entry Failed")
    val pinEntryCancelled = register("C00F", "Cardholder has pressed cancel")
    val firstNewPinEntryPrompt = register("C012", "First New PIN Entry Prompt")
    val validatePinEntryPrompt = register("C013", "Validate PIN Entry Prompt")
    val retryNewPinEntryPrompt = register("C014", "Retry New PIN Entry Prompt")
    val pinChangeFailed = register("C015", "PIN Change Failed")
    val pinChangeEnded = register("C016", "PIN Change Ended")

    // @formatter:on
}
