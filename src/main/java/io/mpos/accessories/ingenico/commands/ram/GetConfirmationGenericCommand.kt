/*
 * Supplies the tail of a generic confirmation request, sent with a P2 of zero and the base
 * defaults for title, language, timeout and currency formatting. After the chosen screen type it
 * writes fixed amount-type and label bytes and the ASCII label "Tip". It then writes the amount,
 * its currency code and exponent, and the formatting byte.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.shared.transactions.Amount
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toByte
import io.mpos.util.toBytes
import io.mpos.util.toBcdHexString
import io.mpos.util.toHexString
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
data class GetConfirmationGenericCommand(
    val screenType: ScreenType = ScreenType.TipEntryConfirmation,
    val amount: Amount,
    val cancellable: Boolean,
) : GetConfirmationCommand(
    p2DataField = 0.toByte()
) {
    enum class ScreenType(val byte: Byte) {
        CUPPinBypass(11.toByte()),
        AddPaymentCardConfirmation(28.toByte()),
        LinkPaymentCardConfirmation(29.toByte()),
        PhoneNumberConfirmation(30.toByte()),
        CardNotRecognisedConfirmation(31.toByte()),
        AmountConfirmation(32.toByte()),
        TotalAmountConfirmation(33.toByte()),
        TipEntryConfirmation(34.toByte()),
    }

    override val name: String = "GetConfirmationGenericCommand"

    /**
     * The amount takes four bytes, followed by the BCD currency code adjusted to length 2 and a
     * one-byte exponent. The DCC command uses the same layout for its amounts.
     */
    override fun serializeDataStartingWithScreenType(): ByteArray {
        val fields = mutableListOf<HexString>()
        // Confirmation screen type
        fields += screenType.byte.toHexString()
        // Confirmation Amount type
        fields += "02".hex()
        // Confirmation Amount currency ISO-4217
        fields += "3132".hex()
        // Label Amount type
        fields += "03".hex()
        // Label Amount currency
        fields += HexString.fromAscii("Tip")
        // Amount
        fields += amount.asNumber().toHexString(4)
        // Amount ISO-4217
        fields += amount.currency.isoNumber.toBcdHexString().stringAdjustedToLength(2)
        // Amount exponent
        fields += amount.currency.exponent.toHexString(1)
        // Currency Formatting
        fields += currencyFormatting.byte.toHexString()

        return fields.toBytes()
    }
}
