/*
 * Supplies accessibility texts for one locale, loading them through the loader on first lookup and
 * caching them until the locale changes. A key missing from the loaded rnib map raises an
 * SDK_RESOURCES_NOT_FOUND error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactionprovider.accessibility.AccessibilityLocalization
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.transactions.Currency

import java.math.BigDecimal
import java.util.Locale

class CachingAccessibilityLocalization(
    private var locale: Locale,
    private val loader: AccessibilityLocalizationLoader
) : AccessibilityLocalization {

    private var cachedData: AccessibilityLocalizationData? = null

    override fun rnibIntro(
        transactionAmount: BigDecimal,
        transactionCurrency: Currency
    ): String {
        // Each "$amount$" placeholder becomes the amount and the currency's string form, joined by
        // a space.
        return rnibText(RnibTextKey.INTRO).replace(
            "\$amount\$",
            "$transactionAmount $transactionCurrency"
        )
    }

    override fun rnibText(key: RnibTextKey): String {
        // A failing load stores nothing, so the next lookup tries loading again.
        return (cachedData ?: loader.load(locale).also { cachedData = it })
            .rnib[key.key]
            ?: throw MposRuntimeException(
                DefaultMposError(
                ErrorType.SDK_RESOURCES_NOT_FOUND,
                "RNIB text is not defined for key $key"
            ))

    }

    fun setLocale(locale: Locale) {
        // An equal locale keeps the cache; a new one clears it so the next lookup reloads.
        if (locale != this.locale) {
           this.locale = locale
            cachedData = null
        }
    }
}
