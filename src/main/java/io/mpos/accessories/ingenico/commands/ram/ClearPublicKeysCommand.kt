/*
 * Sends a fixed request that clears the public keys stored on the terminal. A successful reply
 * becomes EmptyResponse, and every error status word becomes an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toByte
import io.mpos.util.toHexString

/**
 * The object holds no state, so its serialized bytes are identical on every call.
 */
object ClearPublicKeysCommand : RamBaseCommand<EmptyResponse>() {
    override val name: String = "ClearPublicKeysCommand"
    override fun serialize(): HexString {
        val apdu = ApduCommand(0xFF.toByte(), 0x81.toByte(), 0x04.toByte(), 0x00.toByte())
        return ApduSerializer(useTwoBytesForLength = true, addData = true).serialize(apdu).toHexString()
    }
    override fun handleSuccessfulResponse(responseData: HexString) = Result.success(EmptyResponse)
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> =
            createAccessoryError(responseData, sw1sw2)
}
