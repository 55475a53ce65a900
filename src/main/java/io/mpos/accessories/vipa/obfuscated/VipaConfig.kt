package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.obfuscated.VipaConfigKey.APP_SEL_DISP_EXTERNAL
import io.mpos.accessories.vipa.obfuscated.VipaConfigKey.ONLINE_PIN_PART_OF_EMV_TRANS
import io.mpos.accessories.vipa.obfuscated.VipaConfigKey.PW_FULL_REFUND_TRANSACTION
import io.mpos.accessories.vipa.obfuscated.VipaConfigKey.PW_SUPPORTED_LANGUAGES_LIST
import io.mpos.accessories.vipa.util.toLocale
import java.util.Locale

/**
 * Due to the ability to configure the accessory through a file, we need to be able to parse it.
 * Whenever new keys are added to the file, update the enum values.
 */
@Obfuscated
class VipaConfig {

  private val values: Map<VipaConfigKey, String>

  constructor(file: ByteArray = byteArrayOf()) {
    // Kotlin's String(ByteArray) decodes the file as UTF-8.
    values = parseValues(ConfigParser.parse(String(file)))
  }

  /**
   * Flags are true only for the exact value "1". A missing key, "0" or "true" all read false.
   */
  fun isAppSelectDisplayExternal(): Boolean {
    return values[APP_SEL_DISP_EXTERNAL] == "1"
  }

  fun isOnlinePinPartOfEmvTrans(): Boolean {
    return values[ONLINE_PIN_PART_OF_EMV_TRANS] == "1"
  }

  fun isPwFullRefundTransaction(): Boolean {
    return values[PW_FULL_REFUND_TRANSACTION] == "1"
  }

  /**
   * Comma-separated entries are not trimmed. Entries the mapper cannot map are dropped, and a
   * missing key gives an empty list.
   */
  fun getSupportedLanguages(): List<Locale> {
    return values[PW_SUPPORTED_LANGUAGES_LIST]
        ?.split(",")
        ?.mapNotNull {
          it.toLocale()
        }
        ?: listOf()
  }

  companion object {

    /**
     * Keeps only entries whose name exactly matches a VipaConfigKey name. Any other key in the
     * file is ignored.
     */
    private fun parseValues(map: Map<String, String>): Map<VipaConfigKey, String> =
      VipaConfigKey.values()
        .mapNotNull {
          map[it.name]?.let { value ->
            it to value
          }
        }
        .associate { it }

  }
}
