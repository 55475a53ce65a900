/*
 * Builds the reader command that submits payment-system-specific TLV data for one RID and returns
 * only success or failure. The payload is fixed at construction from the RID bytes and the TLV
 * data, and serialize() wraps it in an APDU.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.shared.transactions.Rid
import io.mpos.util.HexString
import io.mpos.util.toBytes
import io.mpos.util.toHexString

data class SubmitPaymentSystemSpecificDataCommand(
        val rid: Rid,
        val tlvData: HexString = HexString.empty) : RamBaseCommand<EmptyResponse>() {
    private val commandName = "SubmitPaymentSystemSpecificDataCommand"
    /**
     * The RID is followed directly by the TLV data with no length prefix, unlike SubmitAidCommand,
     * so an empty tlvData leaves just the RID.
     */
    private val elements = listOf(
            rid.rid,
            tlvData)

    override val name: String get() = commandName

    override fun serialize(): HexString {
        // Uses the same CLA FF and INS 81 as SubmitAidCommand and is told apart by P1 22 and P2
        // 01.
        val command = ApduCommand(
                0xFF.toByte(),
                0x81.toByte(),
                0x22.toByte(),
                0x01.toByte(),
                elements.toBytes())

        return ApduSerializer(useTwoBytesForLength = true).serialize(command).toHexString()
    }

    /**
     * Any success status maps to EmptyResponse, and the reply data is ignored.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> =
            Result.success(EmptyResponse)

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> =
            createAccessoryError(responseData, sw1sw2)
}
