/*
 * Builds one fixed APDU whose data field is the serialized closingTlvItems list and reports
 * success as EmptyResponse. A nothingToDo status word also counts as success, and every other
 * error status goes to createAccessoryError.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString
import io.mpos.util.toHexString

object StopTransactionCommand : RamBaseCommand<EmptyResponse>() {
    private const val commandName = "StopTransactionCommand"

    /**
     * Built once when the object is initialized and sent unchanged by every serialize call: a
     * signature check result set to accepted, plus the remove-card alternative text.
     */
    private val closingTlvItems: List<TlvPrimitiveItem> =
        listOf(
            Ingenico.ContactlessSignatureCheckResult.tlvFromValue(Ingenico.ContactlessSignatureCheckResult.Result.SignatureAccepted),
            Ingenico.RemoveCardPromptAlternativeText.tlvFromValue("")
        )

    override val name = commandName

    override fun serialize(): HexString {
        // Class FF, instruction 81, P1 16 and P2 0, each as a byte, with the TLV list as the data
        // field.
        val command = ApduCommand(0xFF.toByte(), 0x81.toByte(), 0x16.toByte(), 0.toByte(), closingTlvItems.serialize())

        // The serializer appends the Le field to the serialized APDU.
        return ApduSerializer().serialize(command).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    /**
     * nothingToDo is routed through handleSuccessfulResponse, so that status yields the same
     * EmptyResponse as a normal success.
     */
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode) =
        when (sw1sw2) {
            IngenicoResponseCode.nothingToDo -> {
                handleSuccessfulResponse(responseData)
            }
            else -> {
                createAccessoryError(responseData, sw1sw2)
            }
        }
}
