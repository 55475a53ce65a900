/*
 * Writes one line of plain text at a zero-based row as an APDU request. The payload is a small
 * header followed by the text. Success gives an empty result, and errors go through
 * createAccessoryError.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.ktor.utils.io.charsets.encodeToByteArray
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toHexString

internal data class DisplayTextCommand(private val row: Int, private val message: String) : RamBaseCommand<EmptyResponse>() {

    /**
     * Unlike the styled command, the name stays fixed and does not include the message.
     */
    override val name: String = "DisplayTextCommand"

    override fun serialize(): HexString {
        val command = ApduCommand(0xFF.b(), 0x05.b(), 0x00.b(), 0x00.b(), serializePayload())
        // The flag is always true because the payload always carries at least its two header
        // bytes, even for an empty message.
        val serializer = ApduSerializer(true)
        return serializer.serialize(command).toHexString()
    }

    private fun serializePayload(): ByteArray {
        // The text has no length prefix and the row is shifted to one-based, so row 0 is sent as
        // 0x01 and row 2 as 0x03.
        return byteArrayOf(0x01.b(), ((row + 1).b())) + Charsets.UTF_8.newEncoder().encodeToByteArray(message, 0, message.length)
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
