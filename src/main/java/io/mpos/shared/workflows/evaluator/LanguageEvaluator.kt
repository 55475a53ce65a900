/*
 * Picks the locale for accessory prompts from the card's and terminal's languages. The merchant's
 * locale is used only when the merchant-language behavior flag is set and the card lists the same
 * language. Otherwise the card's languages are tried in order, and the first one the localization
 * server can match against the terminal list is taken.
 */
package io.mpos.shared.workflows.evaluator

import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.provider.ProcessingOptions
import java.util.EnumSet
import java.util.Locale

object LanguageEvaluator {

    @JvmStatic
    fun evaluate(cardLanguages: List<Locale>,
                 terminalLanguages: List<Locale>,
                 merchantPreference: Locale,
                 behaviors: EnumSet<ProcessingOptions.Behavior>): LanguageEvaluationResult {
        // The merchant locale wins only when both checks pass. For example, card [de, fr] with
        // merchant fr_CH returns fr_CH itself, not the card's fr.
        return LanguageEvaluationResult(
                if (preferUseOfMerchantLanguage(behaviors) &&
                        cardSupportsMerchantLanguage(cardLanguages, merchantPreference))
                    merchantPreference
                else
                    supportedWithHighestPreference(cardLanguages, terminalLanguages))
    }

    private fun preferUseOfMerchantLanguage(behaviors: EnumSet<ProcessingOptions.Behavior>): Boolean {
        return behaviors.contains(ProcessingOptions.Behavior.PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS)
    }

    private fun cardSupportsMerchantLanguage(languages: List<Locale>, locale: Locale): Boolean {
        // Compares only language codes, so country and variant never block a match.
        return languages.any { it.language == locale.language }
    }

    private fun supportedWithHighestPreference(cardLanguages: List<Locale>, supportedLanguages: List<Locale>): Locale? {
        for (cardLanguage in cardLanguages) {
            val supportedLocale = LocalizationServer.getSupportedLocale(cardLanguage, supportedLanguages)
            if (supportedLocale != null) {
                return supportedLocale
            }
        }
        // Reached when no card language matches or the card list is empty.
        return null
    }


}
