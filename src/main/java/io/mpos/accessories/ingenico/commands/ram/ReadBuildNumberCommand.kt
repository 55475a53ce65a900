/*
 * Requests the terminal build number with a fixed four-byte APDU, and returns the whole successful
 * payload, decoded as ASCII, as the build number; any other status becomes an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toAsciiString
import io.mpos.util.toHexString

internal class ReadBuildNumberCommand : RamBaseCommand<ReadBuildNumberResponse>() {
    override fun serialize(): HexString {
        // Same bytes as ReadVersionCommand except the last one, 0x01 instead of 0x00.
        val command = ApduCommand(b(0xFF), b(0x00), b(0x01), b(0x01))
        return ApduSerializer(false).serialize(command).toHexString()
    }

    /**
     * No length check is made, so a payload of any length is accepted as the build number.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<ReadBuildNumberResponse> {
        return Result.success(ReadBuildNumberResponse(responseData.toAsciiString()))
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<ReadBuildNumberResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    override val name: String = "ReadBuildNumberCommand"
}
