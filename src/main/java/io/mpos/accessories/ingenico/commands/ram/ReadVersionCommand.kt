/*
 * Requests version data with a fixed APDU. On success it checks that the payload reaches the last
 * position ReadVersionResponse.from reads, then parses it; any non-successful status maps to an
 * accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toHexString

internal class ReadVersionCommand : RamBaseCommand<ReadVersionResponse>() {
    override fun serialize(): HexString {
        val command = ApduCommand(b(0xFF), b(0x00), b(0x01), b(0x00))
        return ApduSerializer(false).serialize(command).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<ReadVersionResponse> {
        // Index 70 is the end of the softwareVersion range in ReadVersionResponse.from, so a
        // payload of length exactly 70 is rejected.
        return if (responseData.length > 70) {
            val readVersionResponse = ReadVersionResponse.from(responseData)
            Result.success(readVersionResponse)
        } else {
            createAccessoryError("Received less data than expected (min 71 Bytes)", responseData)
        }
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<ReadVersionResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    override val name: String = "ReadVersionCommand"

    /**
     * As in ReadCapabilitiesCommand, all instances are equal and hash alike, because serialize
     * uses no instance state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is ReadVersionCommand) return false
        return true
    }

    override fun hashCode(): Int {
        return this.serialize().hashCode()
    }
}
