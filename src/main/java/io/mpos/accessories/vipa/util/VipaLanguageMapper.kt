/*
 * Converts between VIPA three-letter language codes and Locale values through one fixed table and
 * its reverse.
 */
package io.mpos.accessories.vipa.util

import java.util.Locale

/**
 * Mapping of VIPA language codes and ISO 639-1 (language only, no country).
 */
private val vipaLanguageToIso = hashMapOf(
  "ENG" to "en",
  "POR" to "pt",
  "FRE" to "fr",
  "SPA" to "es",
  "GER" to "de",
  "NOB" to "nb",
  "SWE" to "sv",
  "CAT" to "ca",
  "ITA" to "it",
  "POL" to "pl"
)

private val isoToVipa = vipaLanguageToIso.map { (vipa, iso) -> iso to vipa }.toMap()

/**
 * Only the locale's language is looked up, so Locale("pt", "BR") gives "POR".
 */
internal fun Locale.toVipaCode(): String? {
  return isoToVipa.get(this.language)
}

internal fun String.toLocale(): Locale? {
  return when (this.length) {
    2 -> Locale(this)
    // Lookup ignores case, so "eng" gives Locale("en"); unknown codes give null.
    3 -> vipaLanguageToIso.get(this.uppercase(Locale.ROOT))?.let { Locale(it) }
    else -> null
  }
}
