/*
 * Builds the confirmation-screen request sent to the terminal as an APDU and turns the terminal's
 * one-byte reply into a GetConfirmationResponse. serialize wraps a fixed class and instruction
 * pair around a parameter block. This class builds the common head of that block: title, language,
 * an empty item byte and the timeout. Each subclass supplies the tail, starting with the screen
 * type, through serializeDataStartingWithScreenType, and picks the P2 byte through the
 * constructor.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toByte
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

@OptIn(ExperimentalTime::class)
abstract class GetConfirmationCommand(
        private val p2DataField: Byte,
        private val title: Byte = Title.None.byte,
        val locale: SdkLocale = SdkLocale.english,
        val timeout: Duration = Duration.INFINITE,
        val currencyFormatting: CurrencyFormatting = CurrencyFormatting.Default,
) : RamBaseCommand<GetConfirmationResponse>() {

    enum class Title(val byte: Byte) {
        None(0.toByte()),
        Sale(1.toByte()),
        Refund(2.toByte()),
        Reversal(3.toByte()),
        PWCB(4.toByte()),
        PreAuth(5.toByte()),
        Completion(6.toByte()),
        CashAdvance(7.toByte()),
    }

    enum class CurrencyFormatting(val byte: Byte) {
        EmvL2Configuration(0.toByte()),
        Default(1.toByte()),            // Default behaviour
        UseLanguageCode(2.toByte()),
    }

    enum class P2DataField(val byte: Byte) {
        AsyncPinpad(0.toByte()),
        AsyncAmount(1.toByte()),
        AsyncPinpadDcc(2.toByte()),
    }

    /**
     * P1 is always zero and P2 is the subclass's p2DataField, so one instruction serves different
     * screen kinds.
     */
    override fun serialize(): HexString {
        val command = ApduCommand(
                cla = 0xFF.toByte(),
                ins = 0x0F.toByte(),
                p1 = 0x00.toByte(),
                p2 = p2DataField,
                data = buildParameters()
        )

        return ApduSerializer().serialize(command).toHexString()
    }

    /**
     * The common fields always come first, in this order, and the subclass bytes are appended
     * after them.
     */
    private fun buildParameters(): ByteArray {
        val dataFields = mutableListOf<HexString>()
        // Title
        dataFields += title.toHexString()
        // Language
        dataFields += locale.languageIso639Code
        // No item
        dataFields += "00".hex()
        // TODO: Timeout - shall we round or truncate? currently we truncate
        val maxTimeout = 65535.seconds
        // Timeouts above 65535 s, including the default INFINITE, are capped at 65535. Any other
        // timeout is cut to whole seconds, so 90.7 s is sent as 90.
        dataFields += (if (timeout > maxTimeout) maxTimeout else timeout).toDouble(DurationUnit.SECONDS).toInt().toHexString(2)

        val globalFields = dataFields.toBytes()

        return globalFields + serializeDataStartingWithScreenType()
    }

    abstract fun serializeDataStartingWithScreenType(): ByteArray

    /**
     * Only a single-byte reply is accepted. Empty or longer data is an accessory error, and so is
     * a byte that GetConfirmationResponse.from cannot map and returns null for.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<GetConfirmationResponse> {
        if (responseData.isEmpty()) {
            return createAccessoryError("Empty response", responseData)
        }
        if (responseData.length > 1) {
            return createAccessoryError("Response contains more data than expected", responseData)
        }
        val response = GetConfirmationResponse.from(responseData.toBytes().first())
        return if (response == null) {
            createAccessoryError("Can't parse response", responseData)
        } else {
            Result.success(response)
        }
    }

    override fun handleErrorResponse(
            responseData: HexString,
            sw1sw2: ResponseCode
    ): Result<GetConfirmationResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
