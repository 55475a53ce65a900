/*
 * Builds a RAM command that sends one public key to the accessory. The data getter validates and
 * orders the key fields, serialize wraps them in an APDU with a two-byte length, and the handlers
 * map success to EmptyResponse and errors to an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.accessories.ingenico.configurations.PublicKeyConfiguration
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toBytes
import io.mpos.util.toHexString

data class SubmitPublicKeyCommand(val rid: HexString,
                                  val index: HexString,
                                  val modulus: HexString,
                                  val exponent: HexString,
                                  val checksum: HexString = HexString.empty) : RamBaseCommand<EmptyResponse>() {

    override val name = "SubmitPublicKeyCommand"

    /**
     * Fields are validated only when data is read, here during serialization, not when the command
     * is constructed.
     */
    override fun serialize(): HexString = ApduSerializer(useTwoBytesForLength = true).serialize(ApduCommand(cla = 0xFF.b(), ins = 0x81.b(), p1 = 0x02.b(), p2 = 0x00.b(), data = data.toBytes())).toHexString()

    val data: List<HexString>
        get() {
            // The validated modulus is reused for both the length field and the key bytes, so the
            // two always match.
            val modulus = this.modulus.validate(1, 248)
            // The checksum is optional and only validated when present
            val checksum = if (!checksum.isEmpty()) this.checksum.validate(20) else HexString.empty
            // List order is the order sent, so the length field must stay directly before the
            // modulus.
            return listOf(
                    rid.validate(5),
                    index.validate(1),
                    modulus.length.toHexString(),
                    modulus,
                    exponent.validate(1),
                    checksum)
        }

    /**
     * Success carries no payload, so the response data is ignored.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> = Result.success(EmptyResponse)

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> = createAccessoryError(responseData, sw1sw2)

    companion object {
        // Copies the configuration's five key fields into a command, in constructor order.
        fun capkey(configuration: PublicKeyConfiguration): SubmitPublicKeyCommand {
            return SubmitPublicKeyCommand(
                    configuration.rid,
                    configuration.index,
                    configuration.modulus,
                    configuration.exponent,
                    configuration.checksum)
        }
    }
}
