package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationData
import io.mpos.transactionprovider.accessibility.AccessibilityLocalizationLoader
import io.mpos.utils.readEntireStreamAsString
import java.io.IOException
import java.util.Locale
import kotlinx.serialization.decodeFromString

/**
 * Loads the appropriate localization for the accessibility mechanisms at runtime based on a given
 * [Locale], and loads that data from the assets bundled with the artifact
 */
internal class AssetAccessibilityLocalizationLoader(private val assetsHandler: AssetsHandler) : AccessibilityLocalizationLoader {

    override fun load(locale: Locale): AccessibilityLocalizationData {
        // An IOException on the requested locale fails at once without trying the fallback; only a
        // MposRuntimeException leads to the default localization, and one raised by the fallback
        // itself propagates unchanged.
        return try {
            try {
                loadLocalizationData(locale)
            } catch (e: MposRuntimeException) {
                // if we cannot resolve a localization as requested, use the default
                loadLocalizationData(LocalizationServer.FALLBACK_DEFAULT)
            }
        } catch (e: IOException) {
            // reading the asset failed, fail immediately
            throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "Accessibility localizations for language $locale could not be resolved. Exception: ${e.message}")
        }
    }

    private fun loadLocalizationData(locale: Locale): AccessibilityLocalizationData {
        // maybe use language only if locale is not available, with fallback if language is not available
        val checkedLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale)

        // Locale("de", "DE") gives "io.sydatra.mpos.l10n/accessibility/accessibility-de_DE.json",
        // because Locale.toString joins language and country with an underscore.
        val assetPath = buildAssetPath(checkedLocale)

        return backendObjectMapper.decodeFromString<AccessibilityLocalizationData>(assetsHandler.resolveAndCheckAsset(assetPath).readEntireStreamAsString())
    }

    /**
     * Builds the assets path for the given [locale] based file name
     */
    private fun buildAssetPath(locale: Locale) = "io.sydatra.mpos.l10n/accessibility/accessibility-$locale.json"
}
