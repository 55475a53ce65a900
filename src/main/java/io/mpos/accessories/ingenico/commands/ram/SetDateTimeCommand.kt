/*
 * Builds the APDU FF 00 03 01 that sets the terminal clock, with the date sent as ASCII text in
 * the data field. A success reply yields EmptyResponse, and any error status word becomes an
 * accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.datetime.Date
import io.mpos.platform.datetime.DateFormatter
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toBytes
import io.mpos.util.toHexString

data class SetDateTimeCommand(
    val date: Date
) : RamBaseCommand<EmptyResponse>() {

    override val name: String = "SetDateTimeCommand"

    override fun serialize(): HexString {
        val command = ApduCommand(
            cla = b(0xFF),
            ins = b(0x00),
            p1 = b(0x03),
            p2 = b(0x01),
            data = formatDateAsHex(date).toBytes()
        )
        // The serializer is used with its default settings, unlike the two-byte length flag passed
        // explicitly by the other RAM commands here.
        return ApduSerializer().serialize(command).toHexString()
    }

    /**
     * The pattern yyyyMMddHHmmss gives 14 characters, year down to second, and each becomes one
     * ASCII byte, so the data field is always 14 bytes long.
     */
    private fun formatDateAsHex(date: Date): HexString {
        val dateString: String = DateFormatter("yyyyMMddHHmmss").stringFromDate(date)
        return HexString.fromAscii(dateString)
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
