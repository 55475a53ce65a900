/*
 * Builds the terminal request that cancels a pending wait and maps the reply to EmptyResponse,
 * treating a "nothing to do" status as success.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toByte
import io.mpos.util.toHexString

object CancelWaitCommand : RamBaseCommand<EmptyResponse>() {
    override val name: String = "CancelWaitCommand"
    override fun serialize(): HexString {
        // Header only, with no data; unlike the clear commands, the serializer gets
        // useTwoBytesForLength = false and its default addData.
        val apdu = ApduCommand(0xFF.toByte(), 0x0B.toByte(), 0x00.toByte(), 0x00.toByte())
        return ApduSerializer(useTwoBytesForLength = false).serialize(apdu).toHexString()
    }
    override fun handleSuccessfulResponse(responseData: HexString) = Result.success(EmptyResponse)
    /**
     * Cancelling when no wait is pending returns the nothingToDo status, which is answered with
     * the same EmptyResponse as a normal reply; every other status word becomes an accessory
     * error.
     */
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> =
            if (sw1sw2 == IngenicoResponseCode.nothingToDo) {
                handleSuccessfulResponse(responseData)
            } else {
                createAccessoryError(responseData, sw1sw2)
            }
}
