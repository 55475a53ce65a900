/*
 * Completes a transaction on the terminal once online processing has ended. It sends the host's
 * outcome as TLV items and interprets the terminal's reply. The request body depends on whether
 * online authorisation succeeded. The reply's leading byte selects the contact or contactless DOL
 * parser, and the parsed TerminalDecision picks the Approved or Declined response. A
 * card-not-present status word ends as Aborted rather than as an error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.dols.ContactDolSerialization
import io.mpos.accessories.ingenico.dols.ContactlessDolSerialization
import io.mpos.accessories.ingenico.dols.EmvDolSerialization
import io.mpos.accessories.ingenico.handlers.OnlineResponseData
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toByte
import io.mpos.util.toHexString

data class CompleteTransactionCommand(val data: OnlineResponseData):
        RamBaseCommand<CompleteTransactionResponse>() {
    override val name: String = "CompleteTransactionCommand"
    override fun serialize(): HexString {
        val apdu = ApduCommand(0xFF.toByte(), 0x81.toByte(), 0x15.toByte(), 0x00.toByte(), buildTlvItems().serialize())
        return ApduSerializer(addData = true).serialize(apdu).toHexString()
    }

    /**
     * On success, listOfNotNull drops each issuer item that firstItemIn does not find in the ARPC,
     * so missing scripts or authentication data are omitted. On failure only two items are sent,
     * the unable-to-go-online result and the default response code list.
     */
    private fun buildTlvItems(): List<TlvItem> = if (data.onlineAuthSuccessful) listOfNotNull(
            Ingenico.ResultOfOnlineProcess.onlineCompleted(),
            Emv.AuthorizationResponseCode.firstItemIn(data.arpc) ?: Emv.AuthorizationResponseCode.genericDecline(),
            Emv.IssuerAuthenticationData.firstItemIn(data.arpc),
            Emv.IssuerScriptTemplate1.firstItemIn(data.arpc),
            Emv.IssuerScriptTemplate2.firstItemIn(data.arpc),
            Emv.AuthorizationCode.default(),
            Ingenico.AuthorizationResponseCodeList.default())
    else listOf(Ingenico.ResultOfOnlineProcess.unableToGoOnline(),
            Ingenico.AuthorizationResponseCodeList.default())

    override fun handleSuccessfulResponse(responseData: HexString): Result<CompleteTransactionResponse> {
        // An empty body has no status byte to split off, so it is rejected before splitFromStart.
        if (responseData.isEmpty()) {
            return createAccessoryError("Received data is malformed")
        }

        // The leading status byte selects the DOL layout of the remaining data: 00 contact, 01 contactless
        val (statusByte, tlvData) = responseData.splitFromStart(1)
        val serialization: EmvDolSerialization = when (statusByte) {
            hex("00") -> ContactDolSerialization
            hex("01") -> ContactlessDolSerialization
            else -> return createAccessoryError("Can't parse status byte '$statusByte'", responseData)
        }

        // For example, a body starting with 01 has its remaining bytes parsed with the contactless
        // layout.
        val tlvItems = serialization.parseResponseDolData(tlvData)
        val status = Ingenico.TerminalDecision.firstValueIn(tlvItems)
        // Any decision other than Approved or Declined, including none found, becomes an accessory
        // error that carries the raw data.
        return when (status) {
            Ingenico.TerminalDecision.Status.Approved -> Result.success(CompleteTransactionResponse.Approved(tlvItems))
            Ingenico.TerminalDecision.Status.Declined -> Result.success(CompleteTransactionResponse.Declined(tlvItems))
            else -> createAccessoryError("Unknown cryptogram type '$status'", responseData)
        }
    }

    /**
     * A removed card is reported as a successful Aborted result so callers can tell it apart from
     * a terminal failure.
     */
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<CompleteTransactionResponse> =
            if (sw1sw2 == IngenicoResponseCode.cardNotPresent) {
                Result.success(CompleteTransactionResponse.Aborted)
            } else {
                createAccessoryError(responseData, sw1sw2)
            }
}
