/*
 * Sends a fixed capabilities request and, on success, extracts the terminal serial number through
 * ReadCapabilitiesResponse.from after checking that the payload is long enough. Any non-successful
 * status becomes an accessory error carrying the payload text and the status.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toHexString

internal class ReadCapabilitiesCommand : RamBaseCommand<ReadCapabilitiesResponse>() {
    override fun serialize(): HexString {
        val command = ApduCommand(b(0xFF), b(0x00), b(0x02), b(0x00))
        return ApduSerializer(false).serialize(command).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<ReadCapabilitiesResponse> {
        // Shorter payloads are rejected here, so from never parses them.
        return if (responseData.length >= 16) {
            Result.success(ReadCapabilitiesResponse.from(responseData))
        } else {
            createAccessoryError("Received less data than expected (min: 16 Bytes)", responseData)
        }
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<ReadCapabilitiesResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    override val name: String = "ReadCapabilitiesCommand"

    /**
     * Every instance sends identical bytes, so all instances are equal. hashCode hashes the
     * serialized request, which is the same for each instance, and so stays consistent with
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is ReadCapabilitiesCommand) return false
        return true
    }

    override fun hashCode(): Int {
        return this.serialize().hashCode()
    }

}
