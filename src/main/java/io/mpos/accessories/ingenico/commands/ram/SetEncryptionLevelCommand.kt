/*
 * Builds the APDU FF 84 05 with no data field, carrying the chosen level only in P2, and
 * serializes it with false as the serializer's argument. A success reply yields EmptyResponse, and
 * any error status word becomes an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toHexString

data class SetEncryptionLevelCommand(private val level: Level) : RamBaseCommand<EmptyResponse>() {

    override val name: String = "SetEncryptionLevelCommand"

    override fun serialize(): HexString {
        val command = ApduCommand(
            cla = b(0xff),
            ins = b(0x84),
            p1 = b(0x05),
            p2 = level.p2
        )
        return ApduSerializer(false).serialize(command).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    /**
     * The P2 values are not sequential: four levels use 0x00 to 0x03, but RelaxedLiveDevice sends
     * 0x99.
     */
    enum class Level(val p2: Byte) {
        RelaxedTestDevice(b(0x00)),
        RelaxedLiveDevice(b(0x99)),
        Full(b(0x01)),
        /**
         * The literal 0x02 fits in a Byte, so Kotlin accepts it here without b().
         */
        RelaxedExtended(0x02),
        Extended(b(0x03)),
    }
}
