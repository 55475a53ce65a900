package io.mpos.shared.transactions

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlin.text.Regex

@Suppress("unused")
class CurrencyWrapper @JvmOverloads constructor(currency: Currency?, val locale: Locale = Locale.getDefault()) {
  private val _currency: Currency

  val isoCode: String
  val symbol: String?
  val isoNumber: Int
  val formattedIsoNumber: String
  val exponent: Int
  val name: String?

  private val currencyMetadata: CurrencyData

  init {
    // Loads the shared metadata table on first use. Later calls find it non-empty and return at
    // once.
    init()

    if (currency == null) {
      throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Trying to create currency metadata without valid reference"))
    }

    _currency = currency

    // A currency missing from the asset has no metadata, so construction fails instead of
    // formatting with defaults.
    currencyMetadata = AVAILABLE_CURRENCY_METADATA[_currency]
      ?: throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "No currency information available for ${_currency.name}"))

    isoCode = _currency.name
    symbol = currencyMetadata.symbol
    isoNumber = currencyMetadata.isoNumber
    // Pads to three digits, e.g. 36 becomes "036".
    formattedIsoNumber = "%03d".format(currencyMetadata.isoNumber)
    exponent = currencyMetadata.exponent
    name = currencyMetadata.name
  }

  /**
   *   Formats the given amount according to the fraction digits metadata of this currency.
   *
   *   For example: amount is "2.59" and the currency is "USD" then this will be formatted to "2.59"
   *
   *   @return amount string, or an empty string if the amount is null. Separators and grouping follow the
   *   conventions of [locale].
   */
  fun formatAmount(amount: BigDecimal?): String {
    if (amount == null) { return "" }

    val fractionDigits = this.exponent
    val numberFormat = DecimalFormat()
    numberFormat.decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
    numberFormat.minimumFractionDigits = fractionDigits
    numberFormat.maximumFractionDigits = fractionDigits
    // Extra digits round half up, e.g. exponent 2 turns 2.555 into "2.56". Exponent 0 drops the
    // fraction entirely.
    numberFormat.roundingMode = RoundingMode.HALF_UP
    numberFormat.isGroupingUsed = true
    return numberFormat.format(amount)
  }

  /**
   *   Formats the given amount according to the fraction digits metadata of this currency
   *   and strips all non-numeric characters.
   *
   *   For example: amount is "2.5" and the currency is "USD" then this will result in the string "250"
   */
  fun formatAmountOnlyDigits(amount: BigDecimal?): String {
    // Also drops the minus sign and locale separators, so -1,234.50 yields "123450". A null amount
    // yields "".
    return formatAmount(amount).replace(Regex("[^0-9]"), "")
  }

  /*
   * Format the given amount according to the fraction digits metadata of this currency
   * and prepends the symbol of this currency, or appends its ISO code if it has no symbol.
   *
   * @return amount string. Separators and grouping follow the conventions of [locale].
   */
  fun formatAmountAndCurrency(amount: BigDecimal?): String {
    val amountText = formatAmount(amount)
    // A null amount still yields the symbol or ISO code, with an empty amount part.
    return if (symbol == null) "$amountText $isoCode" else "$symbol $amountText"
  }


  @Serializable
  data class CurrencyData(
    var exponent: Int = 0,
    var isoNumber: Int = 0,
    var name: String? = null,
    var symbol: String? = null
  )

  companion object {
    private const val CURRENCY_ASSET_REFERENCE = "io.sydatra.mpos.resources/currencies.json"

    private val AVAILABLE_CURRENCY_METADATA = mutableMapOf<Currency, CurrencyData>()

    @Synchronized
    private fun init() {
      // Fills the table only while it is empty, so an asset that maps to nothing is read again on
      // every call.
      if (AVAILABLE_CURRENCY_METADATA.isEmpty()) {
        AVAILABLE_CURRENCY_METADATA.putAll(AssetsHandler.getInstance().mapJSONAssetGeneric(CURRENCY_ASSET_REFERENCE, Currency::class.java, CurrencyData::class.java))
      }
    }

    @JvmStatic
    fun currencyForIsoNumber(isoNumber: Int): Currency {
      init()

      // Linear scan. If several entries share a number, the first in map iteration order wins.
      AVAILABLE_CURRENCY_METADATA.forEach { (currency, metadata) ->
        if (metadata.isoNumber == isoNumber) {
          return currency
        }
      }
      return Currency.UNKNOWN
    }

    fun getExponent(currency: Currency): Int {
      init()
      // Unlike the constructor, a missing entry raises IllegalStateException here.
      AVAILABLE_CURRENCY_METADATA[currency]?.also {
        return it.exponent
      }
        ?: throw IllegalStateException("Cannot get exponent for currency $currency")
    }
  }

}
