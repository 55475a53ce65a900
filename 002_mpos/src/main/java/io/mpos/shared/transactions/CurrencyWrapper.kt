/*
 * Wraps a currency enum value to derive its ISO number, three-digit numeric code and decimal
 * exponent, and formats amounts with that exponent. Construction throws MposRuntimeException when
 * the currency is null or has no known exponent, so the formatting methods can rely on exponent.
 * formatAmount does the locale-aware rounding; the digits-only and amount-plus-code variants build
 * on its output.
 */
package io.mpos.shared.transactions

import com.pelvinex.utils.exponentByIsoCode
import com.pelvinex.utils.isoNumberByIsoCode
import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.Currency
import io.mpos.utils.localeForDigitFormatting
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class CurrencyWrapper @JvmOverloads constructor(
    publicCurrency: Currency?,
    val locale: Locale = Locale.getDefault().localeForDigitFormatting()
) {
    /**
     * Initializers run in declaration order, so this null check happens before the lookups below
     * use currencyIsoCode.
     */
    private val currencyIsoCode = publicCurrency?.name
        ?: throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Trying to create currency metadata without valid reference"))

    val isoCode: String? = publicCurrency?.name
    val isoNumber = isoNumberByIsoCode(currencyIsoCode)
    /**
     * Pads to three digits, e.g. 36 becomes "036".
     */
    val formattedIsoNumber = String.format(Locale.US, "%03d", isoNumber)

    val exponent = exponentByIsoCode(currencyIsoCode) ?: throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Unknown currency iso code $currencyIsoCode"))

    fun formatAmount(amount: BigDecimal?): String {
        if (amount == null) {
            return ""
        }
        val decimalScale = exponent

        val decimalFormat = DecimalFormat()
        decimalFormat.decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
        // Setting both fraction limits to the exponent pads and rounds HALF_UP; with exponent 2
        // and a US locale, 1234.567 formats as "1,234.57".
        decimalFormat.minimumFractionDigits = decimalScale
        decimalFormat.maximumFractionDigits = decimalScale
        decimalFormat.roundingMode = RoundingMode.HALF_UP
        decimalFormat.isGroupingUsed = true

        val stringFormat = decimalFormat.format(amount)
        return stringFormat
    }

    fun formatAmountOnlyDigits(amount: BigDecimal?): String {
        val formattedAmount = formatAmount(amount)
        // Strips grouping and decimal separators, so "1,234.57" becomes "123457".
        return formattedAmount.replace("[^0-9]".toRegex(), "")
    }


    fun formatAmountAndCurrency(amount: BigDecimal?): String {
        // A null amount yields only a space followed by the ISO code.
        return formatAmount(amount) + " " + isoCode
    }

    companion object {
        @JvmStatic
        fun currencyForIsoNumber(isoNumber: Int): Currency {
            // Scans entries in declaration order, returning the first whose ISO number matches, or
            // UNKNOWN.
            return Currency.entries.firstOrNull { isoNumberByIsoCode(it.name) == isoNumber }
                ?: Currency.UNKNOWN
        }
    }

}
