/*
 * Sends a fixed request that clears the terminal's AIDs list; any successful reply becomes
 * EmptyResponse, whatever its data, and every error status word becomes an accessory error.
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

object ClearAidsListCommand : RamBaseCommand<EmptyResponse>() {
    override val name: String = "ClearAidsListCommand"
    override fun serialize(): HexString {
        val apdu = ApduCommand(0xFF.toByte(), 0x81.toByte(), 0x01.toByte(), 0x00.toByte())
        // Uses the same serializer settings as the other clear commands, with two length bytes and
        // addData set; only the third header byte differs between them.
        return ApduSerializer(useTwoBytesForLength = true, addData = true).serialize(apdu).toHexString()
    }
    override fun handleSuccessfulResponse(responseData: HexString) = Result.success(EmptyResponse)
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> =
            createAccessoryError(responseData, sw1sw2)
}
