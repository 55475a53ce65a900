/*
 * Sends user interface settings to the reader in one APDU: the chosen language, a list of
 * available languages, a run of fixed option bytes and the card presentation timeout. buildPayload
 * joins these fields into one byte sequence, and serialize places it after a fixed header. A
 * successful response gives an empty result, and an error status becomes an accessory error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.util.b
import io.mpos.util.hex
import io.mpos.util.toByteArray
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.HexString
import kotlin.time.Duration

/**
 * The timeout is sent in whole milliseconds over four bytes, so 30 seconds becomes 30000; any
 * fraction of a millisecond is dropped.
 */
data class ConfigureUserInterfaceOptionsCommand(
    val locale: SdkLocale,
    val presentCardTimeout: Duration,
) : RamBaseCommand<EmptyResponse>() {
    override val name: String = "ConfigureUserInterfaceOptionsCommand"

    override fun serialize(): HexString = ApduSerializer().serialize(
        ApduCommand(
            b(0xFF),
            b(0x81),
            b(0x06),
            b(0x01),
            buildPayload()
        )
    ).toHexString()

    private fun buildPayload(): ByteArray {
        // The list is fixed and does not depend on locale.
        val availableLanguages = listOf("en", "de", "fr", "sv", "es", "it", "nl", "pl", "pt", "fi")
        // A one-byte count of the list, ten for the codes above.
        val numAvailableLanguages = availableLanguages.size.toHexString(1)
        // The codes are joined with no separator, so the ten two-letter codes give 20 ASCII bytes.
        // A code of any other length moves every field after it.
        val availableLanguagesAsAscii = HexString.fromAscii(availableLanguages.joinToString(""))

        // Timeout is sent as a 4-byte value in milliseconds
        val timeoutValue = presentCardTimeout.inWholeMilliseconds.toByteArray(4).toHexString()
        // Only the language list has a count in front of it, so adding, removing or reordering an
        // entry changes the position of every byte after it. The selected locale's code comes
        // before the available list, and the timeout is always the last field.
        return listOf(
            hex("0000"),
            locale.languageIso639Code,
            numAvailableLanguages,
            availableLanguagesAsAscii,
            hex("00"),
            hex("20"),
            hex("04"),
            hex("00"),
            hex("00"),
            hex("01"),
            hex("FFFF"),
            timeoutValue,
        ).toBytes()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
