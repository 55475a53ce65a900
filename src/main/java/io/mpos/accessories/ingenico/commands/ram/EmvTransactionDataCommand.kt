/*
 * Builds the card reader command that starts EMV transaction processing and turns the reader's
 * replies into an EmvTransactionDataResponse. At construction it fixes a TLV list holding the
 * amount, currency code and exponent, plus zero values for floor limit, other amount and the
 * random selection thresholds and percentages; serialize wraps that list in an APDU. While the
 * command runs, processProgressMessage maps PIN status words onto the reporter's callbacks. The
 * final reply goes to handleSuccessfulResponse, which branches on its first byte, or to
 * handleErrorResponse, which turns some status words into ordinary outcomes.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.accessories.ingenico.dols.ContactDolSerialization
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.logging.kLog
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.PinInputProgressReporter
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toByte as asByte
import io.mpos.util.toHexString

internal class EmvTransactionDataCommand(
        transactionInfo: TransactionInfo,
        pinEntryListener: PinInputProgressReporter
) : RamBaseCommand<EmvTransactionDataResponse>() {

    companion object {
        const val TAG = "EmvTransactionDataCommand"
    }

    private val commandName = "EmvTransactionDataCommand"

    private val pinEntryReporter = pinEntryListener

    // DEFAULT VALUES FOR CVM
    private val tlvItems = listOf(
            Emv.TerminalFloorLimit.tlvFromValue(0),
            Ingenico.ThresholdForRandomSelection.zero(),
            Ingenico.TargetPercentageForRandomSelection.zero(),
            Ingenico.MaximumTargetPercentageForRandomSelection.zero(),
            Emv.CurrencyCode.tlvFromValue(transactionInfo.amount.currency.isoNumber.toLong()),
            Emv.CurrencyExponent.tlvFromValue(transactionInfo.amount.currency.exponent.toLong()),
            Emv.AuthorizedAmount.tlvFromValue(transactionInfo.amount.asNumber().toLong()),
            Emv.OtherAmount.tlvFromValue(0),
            Emv.AuthorizedAmountBinary.tlvFromValue(transactionInfo.amount.asNumber().toLong()),
            Emv.OtherAmountBinary.tlvFromValue(0)
    )

    override val name: String get() = commandName

    /**
     * The header bytes go out as FF 81 13 00, and the serialized TLV list built at construction is
     * the APDU data field, so every call sends the same bytes.
     */
    override fun serialize(): HexString {
        val command =
                ApduCommand(
                        0xFF.asByte(),
                        0x81.asByte(),
                        0x13.asByte(),
                        0x00.asByte(),
                        tlvItems.serialize()
                )

        // The serializer is set to write the data length in two bytes rather than one.
        val serializer = ApduSerializer(useTwoBytesForLength = true)
        return serializer.serialize(command).toHexString()
    }

    private fun logStatusWord(string: HexString) {
        val code = IngenicoResponseCode.sw(string)
        kLog.debug(TAG, "${code.description} (${code.code})")
    }


    /**
     * The base class handles the message first, then the status word is logged. PIN-related status
     * words drive the reporter: either first-entry prompt calls started. Any other code matches no
     * branch and does nothing here.
     */
    override fun processProgressMessage(responseData: HexString) {
        super.processProgressMessage(responseData)
        logStatusWord(responseData)

        val code = IngenicoResponseCode.sw(responseData)
        when (code) {
            IngenicoResponseCode.firstPinEntryPrompt, IngenicoResponseCode.firstNewPinEntryPrompt -> pinEntryReporter.started()
            IngenicoResponseCode.pinEntryInProgress -> pinEntryReporter.progress()
            IngenicoResponseCode.pinEntrySuccessful -> pinEntryReporter.success()
            IngenicoResponseCode.pinEntryFailed -> pinEntryReporter.failed()
            IngenicoResponseCode.pinEntryCancelled -> pinEntryReporter.cancelled()
        }
    }

    /**
     * An empty reply is rejected before splitting. For example, "00" followed by TLV data is read
     * as a terminal decision, and "01" followed by data is read as an online authorisation
     * request. Any other first byte gives an error that includes the full reply.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<EmvTransactionDataResponse> {
        if (responseData.isEmpty()) {
            return createAccessoryError("Received data is malformed")
        }

        // The first byte is the status byte. The remaining bytes are parsed by whichever branch
        // the status byte selects.
        val (statusByte, payload) = responseData.splitFromStart(1)

        return when (statusByte) {
            hex("00") -> parseTerminalDecision(payload)
            hex("01") -> parseOnlineAuthRequest(payload)
            else -> createAccessoryError("Can't parse status byte '$statusByte'", responseData)
        }
    }

    /**
     * Timeout and the three abort codes return success values, so callers get Timeout or Aborted
     * as outcomes rather than errors. All other status words become accessory errors.
     */
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmvTransactionDataResponse> {
        return when (sw1sw2) {
            IngenicoResponseCode.timeout -> Result.success(EmvTransactionDataResponse.Timeout)
            IngenicoResponseCode.cancelled, IngenicoResponseCode.pinCancelled, IngenicoResponseCode.cardNotPresent -> Result.success(EmvTransactionDataResponse.Aborted)
            else -> createAccessoryError(responseData, sw1sw2)
        }
    }

    /**
     * The payload is parsed as response DOL data, and the first TerminalDecision value found
     * decides the result. Approved and Declined both carry the full parsed TLV list.
     */
    private fun parseTerminalDecision(string: HexString): Result<EmvTransactionDataResponse> {
        val tlv = ContactDolSerialization.parseResponseDolData(string)
        val decision = Ingenico.TerminalDecision.firstValueIn(tlv)


        // Each matching branch returns from the function. A missing decision, or a status other
        // than Approved or Declined, falls through to the error below, where a missing one prints
        // as null.
        decision?.let {
            when (it) {
                Ingenico.TerminalDecision.Status.Approved -> return Result.success(EmvTransactionDataResponse.TransactionApproved(tlv))
                Ingenico.TerminalDecision.Status.Declined -> return Result.success(EmvTransactionDataResponse.TransactionDeclined(tlv))
            }
        }

        return createAccessoryError("Unknown cryptogram type '$decision'")
    }

    /**
     * This reply uses the online DOL parser instead of the response DOL parser, and it always
     * succeeds with the parsed items.
     */
    private fun parseOnlineAuthRequest(string: HexString): Result<EmvTransactionDataResponse> {
        val tlv = ContactDolSerialization.parseOnlineDolData(string)
        return Result.success(EmvTransactionDataResponse.CardRequestsOnlineAuth(tlv))
    }

}
