/*
 * Sends one of five data object lists to the reader, chosen by Type. The Type entry decides two
 * things: the p2 byte in the APDU header and which serializer builds the payload. The payload is
 * fixed when the command is created, and serialize reads it back each time. A successful response
 * gives an empty result, and an error status becomes an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.accessories.ingenico.dols.ContactDolSerialization
import io.mpos.accessories.ingenico.dols.ContactlessDolSerialization
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.b
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.HexString

data class ConfigureDolDataCommand(
    val type: Type,
) : RamBaseCommand<EmptyResponse>() {
    /**
     * The type's enum name is part of the name, for example ConfigureDolDataCommand<Online>, so
     * the five variants can be told apart.
     */
    override val name: String = "ConfigureDolDataCommand<$type>"

    /**
     * Amount, Online and Response use ContactDolSerialization, and the two contactless types use
     * ContactlessDolSerialization. The when has no else branch, so adding a Type entry will not
     * compile until a branch is added here.
     */
    private val dolData = when (type) {
        Type.Amount -> ContactDolSerialization.serializeAmountDolTags()
        Type.Online -> ContactDolSerialization.serializeOnlineDolTags()
        Type.Response -> ContactDolSerialization.serializeResponseDolTags()
        Type.ContactlessOnline -> ContactlessDolSerialization.serializeOnlineDolTags()
        Type.ContactlessResponse -> ContactlessDolSerialization.serializeResponseDolTags()
    }

    override fun serialize(): HexString = ApduSerializer().serialize(
        ApduCommand(
            b(0xFF),
            b(0x81),
            b(0x07),
            type.p2,
            dolData.toBytes()
        )
    ).toHexString()

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    /**
     * p2 is placed as the fourth header byte, after the three fixed bytes, so each entry needs its
     * own value. The contactless entries are declared Response (03) before Online (04).
     */
    enum class Type(val p2: Byte) {
        Amount(b(0x00)),
        Online(b(0x01)),
        Response(b(0x02)),
        ContactlessResponse(b(0x03)),
        ContactlessOnline(b(0x04)),
    }
}
