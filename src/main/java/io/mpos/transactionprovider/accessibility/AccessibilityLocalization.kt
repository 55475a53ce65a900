package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.CardholderMessage
import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * The texts the accessibility mode reads out to the cardholder, in the current language.
 */
interface AccessibilityLocalization {

    /**
     * The introduction read when the mode is enabled, naming the amount and currency of the transaction.
     */
    fun rnibIntro(transactionAmount: BigDecimal, transactionCurrency: Currency): String

    fun rnibText(key: CardholderMessage): String
}
