/*
 * Builds the APDU that asks the terminal for its feature TLV data and turns the reply into a
 * GetFeaturesTlvResponse. A successful reply is parsed as TLV. An error status still yields a
 * success result, carrying the shared empty terminal variables.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.tlv.items.TlvParser
import io.mpos.util.HexString
import io.mpos.util.toByte
import io.mpos.util.toHexString

object GetFeaturesTlvCommand : RamBaseCommand<GetFeaturesTlvResponse>() {

    val emptyTerminalVariables = TerminalVariables(HexString.empty, HexString.empty, HexString.empty, 0L)

    private val commandName = "GetFeaturesTlvCommand"

    override val name: String get() = commandName

    override fun serialize(): HexString {
        val apduCommand = ApduCommand(0xFF.toByte(), 0x00.toByte(), 0x0A.toByte(), 0x00.toByte())
        return ApduSerializer(false).serialize(apduCommand).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<GetFeaturesTlvResponse> {
        val (tlvItems, parsingError) = TlvParser().parseAsTlvHexBuffer(responseData)
        // A TLV parse failure becomes an accessory error that carries the raw reply; otherwise
        // tlvItems is expected to be non-null.
        parsingError?.let { return createAccessoryError(parsingError.message, responseData) }
        return Result.success(GetFeaturesTlvResponse.from(tlvItems!!))
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<GetFeaturesTlvResponse> {
        // The status word and reply data are ignored, so any error status gives empty variables
        // rather than a failure.
        return Result.success(GetFeaturesTlvResponse(GetFeaturesTlvCommand.emptyTerminalVariables))
    }
}
