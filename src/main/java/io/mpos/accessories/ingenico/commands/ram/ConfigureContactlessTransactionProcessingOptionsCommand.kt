/*
 * Sends the reader a time in whole milliseconds inside an APDU with a fixed header. serialize
 * builds the command from that value, and the response handlers finish the exchange. Any
 * successful response gives an empty result, whatever data it carries; an error status is passed
 * to createAccessoryError from the base class.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.util.b
import io.mpos.util.hex
import io.mpos.util.toByteArray
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.HexString
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Defaults to five seconds, which becomes 5000 milliseconds in the payload. Only two bytes are
 * used, so any value above 65,535 ms does not fit.
 */
data class ConfigureContactlessTransactionProcessingOptionsCommand(
    val contactlessOutcomeDisplayTime: Duration = 5.seconds,
) : RamBaseCommand<EmptyResponse>() {
    override val name: String = "ConfigureContactlessTransactionProcessingOptionsCommand"

    /**
     * A fresh ApduSerializer with default settings joins the fixed header bytes to the payload,
     * and the bytes it returns are converted to hex.
     */
    override fun serialize(): HexString = ApduSerializer().serialize(
        ApduCommand(
            b(0xFF),
            b(0x81),
            b(0x24),
            b(0x00),
            buildPayload()
        )
    ).toHexString()

    // Display time is sent as a 2-byte value in milliseconds
    private fun buildPayload(): ByteArray =
        listOf(
            hex("478C"),
            contactlessOutcomeDisplayTime.inWholeMilliseconds.toByteArray(2).toHexString(),
        ).toBytes()

    /**
     * The response data is not read, so the success result holds nothing from the reader.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
