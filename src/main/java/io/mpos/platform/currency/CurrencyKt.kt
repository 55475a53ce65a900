package io.mpos.platform.currency

import io.mpos.shared.core.DecimalNumber

/**
 * Important: Set this to a custom implementation if the default implementation
 * does not suit your needs. The default returns a helper that yields 0 and empty strings.
 *
 * @see [Currency.formatAmountOnlyDigits]
 * @see [Currency.formatAmountAndCurrency]
 * @see [CurrencyHelper]
 */
var currencyHelperFactory: (Currency) -> CurrencyHelper = { _ ->
    object : CurrencyHelper {

        // A new helper is built per call. Currency caches isoNumber and exponent, so replace this
        // factory before they are first read.
        override val isoNumber: Int
            get() = 0

        override val exponent: Int
            get() = 0

        override fun formatAmountOnlyDigits(amount: DecimalNumber): String {
            return ""
        }

        override fun formatAmountAndCurrency(amount: DecimalNumber): String {
            return ""
        }
    }
}
