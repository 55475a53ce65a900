/*
 * Builds a request that shows lines of text, each with its own font size, under an optional title.
 * The companion factories turn a localized prompt or a list of strings into a two-line layout,
 * large then small. serialize() packs the title, a line count and each line into the APDU payload.
 * Success maps to an empty result, and failures go through createAccessoryError.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.ktor.utils.io.charsets.encodeToByteArray
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.string.LocalizationPrompt
import io.mpos.platform.string.SdkLocale
import io.mpos.platform.string.localizedPrompt
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.bytes
import io.mpos.util.toByteArray
import io.mpos.util.toHexString

data class DisplayStyledTextCommand(val content: List<Line>, val title: Line = Line.blankLine) : RamBaseCommand<EmptyResponse>() {

    /**
     * The name embeds the title and the lines, so the displayed text appears wherever the name is
     * used.
     */
    override val name: String = "DisplayStyledTextCommand($title:$content)"
    override fun serialize(): HexString {
        val command = ApduCommand(0xFF.b(), 0x10.b(), 0x00.b(), 0x00.b(), serializeLines())
        val serializer = ApduSerializer(true, true)
        return serializer.serialize(command).toHexString()
    }

    // Title first, then the number of content lines, then each content line
    private fun serializeLines(): ByteArray {
        var bytes: ByteArray = title.serialize()
        // The count is written as a single byte taken from the list size, so two lines give 0x02.
        bytes += content.size.toByte()
        content.forEach { bytes += it.serialize() }
        return bytes
    }

    data class Line(val message: String = "", val fontSize: FontSize = FontSize.Medium) {

        enum class FontSize(private val code: Byte) {
            Small(0x01), Medium(0x02), Large(0x03), XLarge(0x04);

            fun getByte() = code
        }

        companion object {
            /**
             * Used as the default title; its empty message serializes to the two bytes 0000.
             */
            val blankLine = Line()
        }

        // Two-byte length (font size byte plus text), font size, UTF-8 text; an empty line is "0000"
        fun serialize(): ByteArray =
                if (message.isNotEmpty()) {
                    // The length counts UTF-8 bytes plus the font byte, not characters. For
                    // example, "Hi" in Large gives length 3, then 0x03, then the two text bytes,
                    // and "é" alone gives length 3 because it encodes to two bytes.
                    Charsets.UTF_8.newEncoder().encodeToByteArray(message, 0, message.length)
                            .let { it.size.inc().toByteArray(2) + fontSize.getByte() + it }
                } else {
                    "0000".bytes()
                }
    }

    companion object {
        fun display(locale: SdkLocale, prompt: LocalizationPrompt, vararg arguments: String): DisplayStyledTextCommand {
            // The localized prompt is iterated as strings, and only its first two entries reach
            // the display.
            return display(locale.localizedPrompt(prompt, arrayOf(*arguments)).asIterable())

        }

        fun display(lines: Iterable<String>): DisplayStyledTextCommand {
            // Missing entries become empty strings that serialize as blank lines, and entries
            // after the second are dropped.
            return display(lines.elementAtOrElse(0){""}, lines.elementAtOrElse(1){""})
        }

        fun display(largeLine: String, smallLine: String): DisplayStyledTextCommand {
            return DisplayStyledTextCommand(
                    listOf(Line(largeLine, Line.FontSize.Large), Line(smallLine, Line.FontSize.Small))
            )
        }
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
