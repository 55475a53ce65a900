/*
 * Loads receipt localization text from bundled JSON assets. The asset path is built from the
 * locale's language and country, and the file is read and decoded. If that lookup fails with an
 * MposRuntimeException, it is retried once with the default fallback locale.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.receipt.ReceiptLocalization
import io.mpos.utils.readEntireStreamAsString
import java.io.IOException
import java.util.Locale

internal class ReceiptLocalizationLoader(private val assetsHandler: AssetsHandler) {

    private val tag = "ReceiptAssetsLoader"

    /**
     * An MposRuntimeException from the first attempt causes one retry with
     * LocalizationServer.FALLBACK_DEFAULT. An IOException is rethrown as SDK_RESOURCES_NOT_FOUND.
     * Exceptions thrown by the retry are not caught by these clauses.
     */
    fun loadLocalization(locale: Locale?): ReceiptLocalization {
        return try {
            loadLocalizationFromAssets(locale)
        } catch (e: MposRuntimeException) {
            val fallbackLocale = LocalizationServer.FALLBACK_DEFAULT
            val message = "Localization for '$locale' not available, falling back to: $fallbackLocale"
            loadLocalizationFromAssets(fallbackLocale)
        } catch (e: IOException) {
            throw MposRuntimeException(
                DefaultMposError(
                    ErrorType.SDK_RESOURCES_NOT_FOUND,
                    "Receipt localization for '$locale' could not be resolved",
                )
            )
        }
    }

    private fun loadLocalizationFromAssets(locale: Locale?): ReceiptLocalization {
        // Hands the possibly null locale to LocalizationServer, which returns the non-null Locale
        // that the path needs.
        val checkedLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale)
        val assetPath = buildAssetPath(checkedLocale)
        return backendObjectMapper
            .decodeFromString(
                ReceiptLocalization.serializer(),
                assetsHandler.resolveAndCheckAsset(assetPath).readEntireStreamAsString(),
            )
    }

    private fun buildAssetPath(locale: Locale): String {
        // For example, Locale("de", "DE") gives io.sydatra.mpos.l10n/receipts/receipt-de_DE.json.
        return "io.sydatra.mpos.l10n/receipts/receipt-${locale.language}_${locale.country}.json"
    }
}
