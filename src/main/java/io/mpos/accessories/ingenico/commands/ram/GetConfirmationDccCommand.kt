/*
 * Supplies the DCC-specific tail of a confirmation request. The tail holds the screen type and the
 * foreign amount and currency, then three optional items (original amount, DCC rate, markup) and
 * finally the currency formatting byte. The command always uses the Sale title and the
 * AsyncPinpadDcc P2 value, and the base class appends these bytes after the common header. A
 * secondary constructor builds the command from a DccInfo.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.datamodels.DccInfo
import io.mpos.shared.core.DecimalNumber
import io.mpos.shared.transactions.Amount
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toBcdHexString
import io.mpos.util.toByte
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import kotlin.math.abs
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
data class GetConfirmationDccCommand(
    val screenType: ScreenType = ScreenType.FirstSelection,
    val dccAmount: Amount,
    val localAmount: Amount?,
    val dccRate: DecimalNumber?,
    val markup: Markup?,
) : GetConfirmationCommand(
        p2DataField = P2DataField.AsyncPinpadDcc.byte,
        title = Title.Sale.byte,
) {
    enum class ScreenType(val byte: Byte) {
        FirstSelection(11.toByte()),
        FinalSelection(12.toByte()),
    }

    data class Markup(
        val value: DecimalNumber,
        val textIndicator: TextIndicator,
    ) {
        enum class TextIndicator(val byte: Byte) {
            Markup(1.toByte()),
            MarkupAboveEcbRate(2.toByte()),
            MarkupBelowEcbRate(3.toByte()),
        }
    }

    override val name: String = "GetConfirmationDCCCommand"

    /**
     * Each optional item is either its tag byte (07 original amount, 05 rate, 06 markup) followed
     * by its fields, or a single 00 byte. This keeps the item order fixed whether or not a value
     * is present.
     */
    override fun serializeDataStartingWithScreenType(): ByteArray {
        val fields = mutableListOf<HexString>()
        // DCC Data screen type
        fields += screenType.byte.toHexString()
        // Foreign Amount
        fields += dccAmount.asNumber().toHexString(4)
        // Foreign Currency ISO-4217
        fields +=
            dccAmount.currency
                .isoNumber.toBcdHexString()
                .stringAdjustedToLength(2)
        // Foreign Currency Exponent
        fields += dccAmount.currency.exponent.toHexString(1)
        // Original Amount (optional)
        if (localAmount != null) {
            // Original Amount Tag
            fields += "07".hex()
            // Original Amount
            fields += localAmount.asNumber().toHexString(4)
            // Original Currency ISO-4217
            fields +=
                localAmount.currency
                    .isoNumber.toBcdHexString()
                    .stringAdjustedToLength(2)
            // Original Currency Exponent
            fields += localAmount.currency.exponent.toHexString(1)
        } else {
            fields += "00".hex() // no item
        }
        // DCC rate (optional)
        if (dccRate != null) {
            // The rate is sent as a four-byte mantissa followed by a one-byte exponent magnitude.
            // For example, a normalized rate with exponent -4 has 4 written as its exponent.
            val normalizedDccRate = normalizeRate(dccRate)
            // DCC Rate Tag
            fields += "05".hex()
            // DCC Rate mantissa
            fields += normalizedDccRate.mantissa.toHexString(4)
            // DCC Rate exponent
            fields += abs(normalizedDccRate.exponent).toHexString(1)
        } else {
            fields += "00".hex() // no item
        }
        // Markup (optional)
        if (markup != null) {
            val normalizedMarkup = normalizeRate(markup.value)
            // Markup Tag
            fields += "06".hex()
            // Markup % mantissa
            fields += normalizedMarkup.mantissa.toHexString(4)
            // Markup % exponent
            fields += abs(normalizedMarkup.exponent).toHexString(1)
            // DCC text indicator
            fields += markup.textIndicator.byte.toHexString()
        } else {
            fields += "00".hex() // no item
        }
        // Currency Formatting
        fields += currencyFormatting.byte.toHexString()

        return fields.toBytes()
    }

    /**
     * Only non-positive exponents go through normalize(). A positive exponent is handled by
     * numberBySettingExponentTo(0) instead, because the exponent byte is written as abs(exponent)
     * and carries no sign.
     */
    private fun normalizeRate(input: DecimalNumber): DecimalNumber {
        return if (input.exponent > 0) {
            // don't normalize and set exponent to 0
            input.numberBySettingExponentTo(0)
        } else {
            input.normalize()
        }
    }

    /**
     * Takes the converted, original, rate and markup values from the DccInfo and keeps the default
     * FirstSelection screen. The markup is always tagged with the plain Markup text indicator.
     */
    @Suppress("UNUSED")
    constructor(dccInfo: DccInfo) : this(
        dccAmount = dccInfo.convertedAmount,
        localAmount = dccInfo.originalAmount,
        dccRate = dccInfo.rate,
        markup = Markup(dccInfo.markup, Markup.TextIndicator.Markup),
    )
}
