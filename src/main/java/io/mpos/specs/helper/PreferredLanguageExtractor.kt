/*
 * Turns the card's preferred-languages tag into locales, pairing each two-letter code with the
 * issuer country as an alpha-2 code when one can be found. Both steps fall back quietly: missing
 * data gives an empty list, and a missing or unreadable country gives an empty country.
 */
package io.mpos.specs.helper

import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logError
import io.mpos.logger.logWarn
import io.mpos.shared.transactions.CountryWrapper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagApplicationPreferredLanguages
import io.mpos.specs.emv.TagIssuerCountryCode
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object PreferredLanguageExtractor {
    const val TAG = "PreferredLanguageExtractor"

    @JvmStatic
    @JvmOverloads
    fun extract(response: TlvObject?,
                countryCodeTag: TlvObject? = null): List<Locale> {
        if (response != null) {
            val countryCodeAlpha2 = extractCountryAlpha2Code(countryCodeTag)
            val languagesListTlv = TagExtractor.extractFirstPrimitive(TagApplicationPreferredLanguages.TAG_BYTES, response)
            if (languagesListTlv != null) {
                val languages = TagApplicationPreferredLanguages.wrap(languagesListTlv).valueAsString
                // An odd length is only logged; chunked then leaves a one-character last code.
                if (languages.length % 2 != 0) {
                    logWarn(TAG, "TagApplicationPreferredLanguages $languages contains odd number of bytes: ${languages.length}")
                }
                // For example, "enfr" with country "DE" gives [en_DE, fr_DE], keeping the tag's
                // order.
                return languages.chunked(2).map { twoDigitLanguageCode ->
                    Locale(twoDigitLanguageCode, countryCodeAlpha2)
                }
            }
        }
        // Also reached when response is null or has no languages tag.
        return emptyList()
    }

    private fun extractCountryAlpha2Code(issuerCountryData: TlvObject?): String {
        try {
            val issuerCountryCodeTlv = issuerCountryData?.let {
                TagExtractor.extractFirstPrimitive(TagIssuerCountryCode.TAG_BYTES, it)
            } ?: run {
                // No country data or no country tag, so the locales get an empty country.
                return ""
            }
            // The tag's string is parsed as a decimal number; a non-numeric value ends in the
            // NumberFormatException branch.
            val countryCode = TagIssuerCountryCode.wrap(issuerCountryCodeTlv).valueAsString.toInt()
            return CountryWrapper.alpha2IsoCodeForIsoNumber(countryCode)
        } catch (exception: NumberFormatException) {
            logError(TAG, "Failed to get an Alpha2 country code from the tlv tag", exception)
        } catch (exception: MposRuntimeException) {
            logError(TAG, "Failed to get an Alpha2 country code from the tlv tag", exception)
        }
        // Any failed lookup gives an empty country rather than failing extraction.
        return ""
    }
}
