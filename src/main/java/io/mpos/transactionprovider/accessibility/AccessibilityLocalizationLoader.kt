package io.mpos.transactionprovider.accessibility

import java.util.Locale

/**
 * Loads the accessibility texts for a locale.
 */
interface AccessibilityLocalizationLoader {

    fun load(locale: Locale): AccessibilityLocalizationData
}
