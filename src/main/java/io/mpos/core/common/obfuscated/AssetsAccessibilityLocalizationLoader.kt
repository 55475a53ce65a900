/*
 * Reads accessibility texts from bundled JSON assets and decodes them into
 * AccessibilityLocalizationData. The locale is first resolved through LocalizationServer, then
 * mapped to an asset path. An MposRuntimeException for that locale triggers one retry with the
 * fallback default. An IOException from either attempt becomes an SDK_RESOURCES_NOT_FOUND error
 * naming the requested locale.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.utils.readEntireStreamAsString

import java.io.IOException
import java.util.Locale

class AssetsAccessibilityLocalizationLoader(
    private val assetsHandler: AssetsHandler
) : AccessibilityLocalizationLoader {

    override fun load(
        locale: Locale
    ): AccessibilityLocalizationData {
        return try {
            // An IOException here skips the fallback, and an MposRuntimeException thrown by the
            // fallback attempt propagates unchanged.
            try {
                loadLocalization(locale)
            } catch (e: MposRuntimeException) {
                // falls back to the default locale
                loadLocalization(LocalizationServer.FALLBACK_DEFAULT)
            }
        } catch (e: IOException) {
            throw MposRuntimeException(
                DefaultMposError(
                    ErrorType.SDK_RESOURCES_NOT_FOUND,
                    "Accessibility localizations for language $locale could not be resolved. Exception: ${e.message}"
                )
            )
        }
    }

    private fun loadLocalization(locale: Locale): AccessibilityLocalizationData {
        val localization =
            LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale)

        return backendObjectMapper.decodeFromString<AccessibilityLocalizationData>(
            assetsHandler.resolveAndCheckAsset(buildAssetPath(localization)).readEntireStreamAsString()
        )
    }

    private fun buildAssetPath(locale: Locale): String {
        // Locale's string form gives, for example, "en_GB", so the path ends in
        // "accessibility-en_GB.json".
        return "io.sydatra.mpos.l10n/accessibility/accessibility-$locale.json"
    }
}
