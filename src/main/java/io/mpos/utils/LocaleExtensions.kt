/*
 * Spots right-to-left languages by their language code and, for those locales, uses Locale.US for
 * digit formatting.
 */
package io.mpos.utils

import java.util.Locale

private val rightToLeftLanguages = setOf("ar", "arc", "dv", "fa", "he", "iw", "khw", "ku", "ps", "ur", "yi", "syr", "ug", "nqo")

fun Locale.localeForDigitFormatting(): Locale {
    return if (rightToLeftLanguages.contains(language)) {
        Locale.US
    } else {
        this
    }
}

fun Locale.isRightToLeft() = rightToLeftLanguages.contains(language)
