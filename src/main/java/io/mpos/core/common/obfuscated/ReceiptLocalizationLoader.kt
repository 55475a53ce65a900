/*
 * Loads a receipt localization by mapping a locale to a JSON asset path, opening it through
 * AssetsHandler and decoding it with the backend JSON mapper.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.receipt.ReceiptLocalization
import io.mpos.utils.readEntireStreamAsString

import java.io.IOException
import java.util.Locale

import kotlinx.serialization.decodeFromString

class ReceiptLocalizationLoader(private val assetsHandler: AssetsHandler) {

  private val loaderTag: String = "ReceiptAssetsLoader"

  /**
   * If loading throws MposRuntimeException, one retry uses LocalizationServer.FALLBACK_DEFAULT. An
   * IOException from the first attempt becomes SDK_RESOURCES_NOT_FOUND. Errors thrown while
   * loading the fallback are not caught by the sibling catch and propagate unchanged.
   */
  fun loadReceiptLocalization(locale: Locale?): ReceiptLocalization {
    return try {
      loadLocalization(locale)
    } catch (e: MposRuntimeException) {
      val fallback = LocalizationServer.FALLBACK_DEFAULT
      loadLocalization(fallback)
    } catch (e: IOException) {
      throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "Receipt localization for '${locale}' could not be resolved")
    }
  }

  private fun loadLocalization(locale: Locale?): ReceiptLocalization {
    return assetsHandler
      .resolveAndCheckAsset(
        LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale).localizationPath()
      ).let {
        backendObjectMapper.decodeFromString<ReceiptLocalization>(
          it.readEntireStreamAsString()
        )
      }
  }

  /**
   * For example, Locale("en", "GB") yields io.sydatra.mpos.l10n/receipts/receipt-en_GB.json.
   */
  private fun Locale.localizationPath() = "io.sydatra.mpos.l10n/receipts/receipt-${language}_${country}.json"

}
