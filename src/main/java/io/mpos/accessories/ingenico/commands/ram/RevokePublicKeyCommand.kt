/*
 * Builds the APDU that revokes a public key identified by a provider id and a key index, and
 * interprets the terminal's reply. serialize places the two validated hex values in the data field
 * of an FF 81 03 00 command, with a two-byte length field. A success reply yields EmptyResponse,
 * and any error status word is passed to createAccessoryError.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toBytes
import io.mpos.util.toHexString

data class RevokePublicKeyCommand(
    val registeredApplicationProviderId: HexString,
    val keyIndex: HexString
) : RamBaseCommand<EmptyResponse>() {

    override val name: String = "RevokePublicKeyCommand"

    /**
     * The provider id comes first and the key index second, and toBytes joins them in that order,
     * so the order of this list is the wire layout.
     */
    val data = listOf(
        registeredApplicationProviderId.validate(5),
        keyIndex.validate(1)
    )

    override fun serialize(): HexString {
        return ApduSerializer(useTwoBytesForLength = true).serialize(ApduCommand(
            cla = b(0xFF),
            ins = b(0x81),
            p1 = b(0x03),
            p2 = b(0x00),
            data = data.toBytes()
        )).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
