/*
 * Asks the reader to display a bitmap named by a path string. buildPayload encodes the path, and
 * serialize wraps it using two-byte length fields. A successful response gives an empty result,
 * and an error status becomes an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.b
import io.mpos.util.hex
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.HexString

data class DisplayBitmapCommand(
    private val path: String,
) : RamBaseCommand<EmptyResponse>() {
    override val name: String = "DisplayBitmapCommand"

    /**
     * Only this command sets useTwoBytesForLength. copyOf(size - 1) removes exactly one byte from
     * the end of the serialized command.
     */
    override fun serialize(): HexString = ApduSerializer(useTwoBytesForLength = true)
        .serialize(ApduCommand(b(0xFF), b(0x06), b(0x00), b(0x00), buildPayload()))
        .let { it.copyOf(it.size - 1) } // the serializer always appends Le; drop it
        .toHexString()

    /**
     * The payload is eight zero bytes, then one byte holding HexString.length of the ASCII-encoded
     * path, then the path itself. toByte keeps only the low eight bits, so a length above 255
     * wraps around.
     */
    private fun buildPayload(): ByteArray {
        val pathAsAscii = HexString.fromAscii(path)
        return hex("0000 0000 0000 0000")
            .plus(pathAsAscii.length.toByte().toHexString())
            .plus(pathAsAscii)
            .toBytes()
    }
    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
