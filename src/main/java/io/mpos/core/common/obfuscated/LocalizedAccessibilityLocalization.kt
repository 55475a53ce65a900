/*
 * Supplies cardholder accessibility texts, keyed by CardholderMessage, for the current locale. The
 * locale's data is loaded through the loader on first use and cached, and setLocale drops the
 * cache only when the locale actually changes.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.transactionprovider.accessibility.AccessibilityLocalization
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.util.Locale

class LocalizedAccessibilityLocalization(
    private var locale: Locale,
    private val loader: AccessibilityLocalizationLoader
) : AccessibilityLocalization {

    /**
     * Null means nothing has been loaded yet for the current locale.
     */
    private var cachedData: AccessibilityLocalizationData? = null

    override fun rnibIntro(transactionAmount: BigDecimal, transactionCurrency: Currency): String {
        // The literal token $amount$ becomes the amount, a space and the currency's string form,
        // so an amount of 10.50 gives "10.50 " followed by that currency text.
        return rnibText(CardholderMessage.INTRO)
            .replace("\$amount\$", "$transactionAmount $transactionCurrency")
    }

    override fun rnibText(key: CardholderMessage): String {
        val data = cachedData ?: loader.load(locale).also { cachedData = it }
        // A key missing from the loaded data raises SDK_RESOURCES_NOT_FOUND instead of returning
        // an empty text.
        return data.rnib[key.key] ?: throw MposRuntimeException(
            ErrorType.SDK_RESOURCES_NOT_FOUND,
            "RNIB text is not defined for key $key"
        )
    }

    fun setLocale(locale: Locale) {
        if (locale == this.locale) return
        this.locale = locale
        this.cachedData = null // force reload
    }
}
