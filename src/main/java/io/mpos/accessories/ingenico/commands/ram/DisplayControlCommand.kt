/*
 * Defines a family of display-control requests that differ only in a one-byte sub-code and an
 * optional payload, which defaults to empty. Each is serialized as an APDU built from the fixed
 * bytes 0xFF, 0x04 and 0x00, the sub-code and the payload. Success maps to an empty result, and
 * error responses go through createAccessoryError.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.hex
import io.mpos.util.toBytes
import io.mpos.util.toHexString

sealed class DisplayControlCommand(private val subCode: Byte, private val data: HexString = "".hex()) : RamBaseCommand<EmptyResponse>() {

    override fun serialize(): HexString {
        val command = ApduCommand(0xFF.b(), 0x04.b(), 0x00.b(), subCode, data.toBytes())
        // The serializer flag follows whether a payload is present, so a subclass that keeps the
        // default empty data gets false.
        val serializer = ApduSerializer(!data.isEmpty())
        return serializer.serialize(command).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is DisplayControlCommand) return false
        // Equality and hashCode both compare serialized output. Two subclasses with the same
        // sub-code and data are therefore equal, and every comparison serializes again.
        return serialize() == other.serialize()
    }

    override fun hashCode(): Int {
        return serialize().hashCode()
    }

}
