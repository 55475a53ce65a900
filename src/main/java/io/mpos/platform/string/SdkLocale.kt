/*
 * Represents an SDK language as a tag string, with preset locales and a factory that accepts only
 * two-character codes.
 */
package io.mpos.platform.string

import io.mpos.platform.logging.kLog
import io.mpos.util.HexString

/**
 * An instance representing a locale to be used in the SDK.
 */
data class SdkLocale private constructor(
        /**
         * The language of this locale represented as an IETF BCP 47 language tag.
         */
        val language: String
) {
    /**
     * The presets are built in order before default is assigned, so they must pass two-character
     * codes, or the fallback would read default while it is still unset.
     */
    companion object {
        val english = SdkLocale("en")
        val german = fromIso639Code("de")
        val french = fromIso639Code("fr")
        val swedish = fromIso639Code("sv")
        val spanish = fromIso639Code("es")
        val italian = fromIso639Code("it")
        val dutch = fromIso639Code("nl")
        val polish = fromIso639Code("pl")
        val portuguese = fromIso639Code("pt")
        val finnish = fromIso639Code("fi")

        val default = english

        /**
         * Only the length is checked: "DE" is kept as given, while "deu" yields English and logs a
         * warning.
         */
        fun fromIso639Code(language: String): SdkLocale {
            return when (language.length) {
                2 -> SdkLocale(language)
                else -> default.also { kLog.warn("Locale", "Language code should always consist of 2 characters: '$language', falling back to $it") }
            }
        }
    }

    val languageIso639Code: HexString = HexString.fromAscii(language.lowercase())

    override fun toString(): String {
        return "Locale(language=$language, languageCode=$languageIso639Code)"
    }
}
