/*
 * Builds the command that starts a card transaction on an Ingenico reader and turns the reader's
 * reply into a StartTransactionResponse. serialize wraps fixed header bytes, a p2 mask made from
 * the enabled card interfaces, and a TLV payload built from the amount, date, sequence counter and
 * supplemental TLV data. A successful reply is routed on its leading status byte to a small parser
 * for each response kind. Error status words mostly become successful results that describe
 * cancellations, timeouts, card errors or interface switches. Only unmapped codes, an empty reply
 * or unparseable magstripe data produce an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.accessories.ingenico.dols.ContactDolSerialization
import io.mpos.accessories.ingenico.dols.ContactlessDolSerialization
import io.mpos.accessories.ingenico.modules.IngenicoSystemModule
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.datetime.Date
import io.mpos.platform.logging.kLog
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.items.tlvItem
import io.mpos.tlv.items.tlvItems
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString
import io.mpos.util.byteOf
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * All inputs are immutable constructor values. supplemental is raw TLV hex that is appended
 * unchanged after the standard items. transactionSequenceCounter is written to the EMV sequence
 * counter tag.
 */
data class StartTransactionCommand(
    private val transactionInfo: TransactionInfo,
    private val interfaces: Set<AccessoryCardProcessingModule.ActiveInterface>,
    private val date: Date,
    private val transactionSequenceCounter: Long,
    private val supplemental: HexString) : RamBaseCommand<StartTransactionResponse>() {

    companion object {
        const val TAG = "StartTransactionCommand"
    }

    override val name: String = "StartTransactionCommand"

    override fun serialize(): HexString {
        val apduCommand = ApduCommand(
            cla = byteOf(255),
            ins = byteOf(129),
            p1 = byteOf(16),
            p2 = interfaceMask(),
            data = serializeTlvItems())
        // The serializer encodes the data length in two bytes, so the length field has the same
        // width whatever the size of the TLV payload.
        return ApduSerializer(useTwoBytesForLength = true).serialize(apduCommand).toHexString()
    }

    // A set bit disables the corresponding interface
    private fun interfaceMask(): Byte {
        // Example: if interfaces holds only Nfc, the Icc check sets 0x01 and the Magstripe check
        // sets 0x04, so p2 becomes 0x05. An empty set gives 0x07, which disables all three
        // interfaces.
        var bitMask = 0
        if (!interfaces.contains(AccessoryCardProcessingModule.ActiveInterface.Icc)) bitMask = bitMask or 0x01
        if (!interfaces.contains(AccessoryCardProcessingModule.ActiveInterface.Nfc)) bitMask = bitMask or 0x02
        if (!interfaces.contains(AccessoryCardProcessingModule.ActiveInterface.Magstripe)) bitMask = bitMask or 0x04
        return byteOf(bitMask)
    }

    private fun serializeTlvItems(): ByteArray {
        return serialize(buildTlvItems())
    }

    /**
     * Items are serialized in the order they are added, so the supplemental items always come last
     * in the payload.
     */
    private fun buildTlvItems(): List<TlvItem> {
        val tlvItems = mutableListOf<TlvItem>()

        // The same normalized amount from asNumber() is written twice, once in the numeric
        // authorized amount tag and once in its binary counterpart.
        val amount = transactionInfo.amount
        tlvItems.add(Emv.CurrencyCode.tlvFromValue(amount.currency.isoNumber.toLong()))
        tlvItems.add(Emv.CurrencyExponent.tlvFromValue(amount.currency.exponent.toLong()))
        tlvItems.add(Emv.TransactionType.tlvFromValue(transactionTypeOf(transactionInfo)))
        kLog.debug(TAG, "Original amount = $amount")
        kLog.debug(TAG, "Normalized amount = ${amount.asNumber()}")
        tlvItems.add(Emv.AuthorizedAmount.tlvFromValue(amount.asNumber()))
        // The other amount is fixed at zero in both its numeric and binary forms.
        tlvItems.add(Emv.OtherAmount.tlvFromValue(0L))
        tlvItems.add(Emv.AuthorizedAmountBinary.tlvFromValue(amount.asNumber()))
        tlvItems.add(Emv.OtherAmountBinary.tlvFromValue(0L))
        // A single Date value supplies both the transaction date tag and the transaction time tag.
        tlvItems.add(Emv.TransactionDate.tlvFromValue(date))
        tlvItems.add(Emv.TransactionTime.tlvFromValue(date))
        // The terminal identification is a fixed string, not a per-device value.
        tlvItems.add(Emv.TerminalIdentification.tlvFromValue("00000000"))
        tlvItems.add(Emv.TerminalType.tlvAttendedOfflineWithOnlineCapability())
        tlvItems.add(Emv.TransactionSequenceCounter.tlvFromValue(transactionSequenceCounter))
        tlvItems.add(Emv.PosEntryMode.tlv(hex("00")))
        // The additional terminal capabilities item is sent only when IngenicoSystemModule reports
        // that remote configuration is off.
        if (!IngenicoSystemModule.remoteConfig()) {
            tlvItems.add(Emv.AdditionalTerminalCapabilities.tlvGenericIngenico())
        }
        // These items are written as literal tag/value hex pairs and do not use the typed Emv or
        // Ingenico helpers.
        tlvItems.add(tlvItem(hex("DF15"), hex("9F3704")))
        tlvItems.add(Ingenico.AuthorizationResponseCodeList.default())
        tlvItems.add(tlvItem(hex("DF8200"), hex("00000001")))
        tlvItems.add(tlvItem(hex("DF8202"), hex("00")))

        // Tags in supplemental are not checked against the default items, so a tag present in both
        // is sent twice.
        tlvItems.addAll(tlvItems(supplemental))

        return tlvItems
    }

    /**
     * The first byte is the status and the rest is the payload. The empty check makes sure there
     * is a byte to split off. Example: a reply of 03 followed by TLV bytes goes to
     * parseContactlessCompletedOffline with only the TLV bytes.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<StartTransactionResponse> {
        if (responseData.isEmpty()) return createAccessoryError("Received data is malformed")
        val (statusByte, data) = responseData.splitFromStart(1)
        logResponseType(statusByte)

        return when (statusByte) {
            hex("00") -> parseAmountDol(data)
            hex("01") -> aidsListResult()
            hex("02") -> parseMagstripe(data)
            hex("03") -> parseContactlessCompletedOffline(data)
            hex("04") -> parseContactlessOnlineAuth(data)
            hex("05") -> keyedCardDataResult()
            hex("06") -> mifareCardDataResult()
            else -> createAccessoryError("Can't parse status byte '$statusByte'", responseData)
        }
    }

    /**
     * This only logs. Its labels match the status bytes that handleSuccessfulResponse dispatches
     * on.
     */
    private fun logResponseType(statusByte: HexString) {
        val type = when (statusByte) {
            hex("00") -> "Amount Dol"
            hex("01") -> "Aids List"
            hex("02") -> "Magstripe"
            hex("03") -> "Contactless Completed Offline"
            hex("04") -> "Contactless Requires OnlineAuth"
            hex("05") -> "Keyed Card Data"
            hex("06") -> "MifareCard Data"
            else -> "Unknown $statusByte"
        }

        kLog.verbose(TAG, "Response type: $type")
    }

    /**
     * Most reader status words map to Result.success with a descriptive response, so callers
     * handle cancellations, card problems and interface switches as normal outcomes. Only
     * unmatched codes reach createAccessoryError.
     */
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<StartTransactionResponse> {
        return when (sw1sw2) {

            // Cancelled by customer
            IngenicoResponseCode.cancelled,
            // Cancelled by application
            IngenicoResponseCode.cancelledByApplication,
            // PIN cancelled
            IngenicoResponseCode.pinCancelled -> Result.success(StartTransactionResponse.Aborted(AccessoryCardProcessingModule.CancelReason.UserCanceled))

            // Card not present
            IngenicoResponseCode.cardNotPresent -> Result.success(StartTransactionResponse.Aborted(AccessoryCardProcessingModule.CancelReason.CardRemoved))

            // Timeout
            IngenicoResponseCode.timeout -> Result.success(StartTransactionResponse.Timeout)

            // Card errors
            IngenicoResponseCode.nonEmvCardOrCardError,
            IngenicoResponseCode.powerCouldNotBeApplied,
            IngenicoResponseCode.cardIsDrawingTooMuchCurrent,
            IngenicoResponseCode.cardNotPoweredUp -> Result.success(StartTransactionResponse.EmvError(AccessoryCardProcessingModule.EmvErrorType.CardIccError))

            // iCC card inserted during contactless
            IngenicoResponseCode.iccCardInsertedDuringContactless -> Result.success(StartTransactionResponse.AlternativeCardIcc)

            // Contactless crash
            IngenicoResponseCode.contactlessApplicationError -> Result.success(StartTransactionResponse.TerminalCrashed)

            // ODCVM Requested
            IngenicoResponseCode.odcvmRequested -> Result.success(StartTransactionResponse.OdcvmRequested)

            // Unsupported card
            IngenicoResponseCode.cardBlocked,
            IngenicoResponseCode.noMutuallySupportedAids,
            IngenicoResponseCode.aidNotInListOfMutuallySupportedAids,
            IngenicoResponseCode.applicationBlocked,
            IngenicoResponseCode.fallbackToOtherContactlessCard,
            IngenicoResponseCode.contactlessApplicationError -> Result.success(StartTransactionResponse.EmvError(AccessoryCardProcessingModule.EmvErrorType.CardNotSupported))

            // iCC/MSR error on "retry contact"
            IngenicoResponseCode.contactlessFailedRetryContact,
            IngenicoResponseCode.contactlessTransactionWasNotAllowedToProceed,
            IngenicoResponseCode.contactlessFailedRetryContactDisabled,
            IngenicoResponseCode.contactlessFailedRetryContactDisabled -> Result.success(StartTransactionResponse.EmvError(AccessoryCardProcessingModule.EmvErrorType.InterfaceSwitchToIccMsrRequired))

            // A general reader error is treated as a removed card
            IngenicoResponseCode.readerGeneralError -> Result.success(StartTransactionResponse.Aborted(AccessoryCardProcessingModule.CancelReason.CardRemoved))

            else -> createAccessoryError(responseData, sw1sw2)
        }
    }

    private fun parseAmountDol(data: HexString): Result<StartTransactionResponse.AmountDol> {
        val amounts = ContactDolSerialization.parseAmountDolData(data)
        return Result.success(StartTransactionResponse.AmountDol(amounts))
    }

    private fun aidsListResult(): Result<StartTransactionResponse.AidsList> {
        return Result.success(StartTransactionResponse.AidsList)
    }

    /**
     * Magstripe.from returns null when the payload cannot be parsed. In that case the raw data is
     * attached to the accessory error.
     */
    private fun parseMagstripe(data: HexString): Result<StartTransactionResponse> {
        val result = StartTransactionResponse.Magstripe.from(data)
        return if (result != null) {
            Result.success(result)
        } else {
            createAccessoryError("Can't parse magstripe info", data)
        }
    }

    /**
     * The offline outcome is parsed with the response DOL parser, while parseContactlessOnlineAuth
     * uses the online DOL parser.
     */
    private fun parseContactlessCompletedOffline(data: HexString): Result<StartTransactionResponse> {
        val tlvItems = ContactlessDolSerialization.parseResponseDolData(data)
        return Result.success(StartTransactionResponse.ContactlessCompletedOffline(tlvItems))
    }

    private fun parseContactlessOnlineAuth(data: HexString): Result<StartTransactionResponse> {
        val tlvItems = ContactlessDolSerialization.parseOnlineDolData(data)
        return Result.success(StartTransactionResponse.ContactlessRequiresOnlineAuth(tlvItems))
    }

    /**
     * The keyed and Mifare outcomes carry no data, and any payload after the status byte is
     * ignored.
     */
    private fun keyedCardDataResult(): Result<StartTransactionResponse.KeyedCardData> {
        return Result.success(StartTransactionResponse.KeyedCardData)
    }

    private fun mifareCardDataResult(): Result<StartTransactionResponse.MifareCardData> {
        return Result.success(StartTransactionResponse.MifareCardData)
    }

}
