/*
 * Serializable holder for the features the terminal reports as enabled, defaulting to none.
 */
package io.mpos.accessories.vipa.util

import kotlinx.serialization.Serializable

@Serializable
data class TerminalFeatures @JvmOverloads constructor (
    val features: Set<TerminalFeature> = emptySet()
) {
    companion object {
        const val FILE_PATH = "I:1/features.json"
    }

    /**
     * Returns false for any feature absent from the set, so every check is false when the set is
     * empty.
     */
    fun isEnabled(terminalFeature: TerminalFeature): Boolean {
        return features.contains(terminalFeature)
    }
}
