/*
 * Serializable transaction data that keeps the amount as a string next to its currency, with
 * capture settings, reader, workflow and a nested Details block.
 */
package io.mpos.backend.api

import io.mpos.provider.ProviderMode
import kotlinx.serialization.Serializable

@Serializable
data class RegisterTransaction(
        val amount: String,
        val autoCapture: Boolean,
        val currency: String,
        val details: Details,
        val localTimeZone: String,
        val mode: ProviderMode,
        val reader: Reader,
        val subject: String,
        val type: String,
        val workflow: String
) {
        /**
         * Metadata defaults to an empty map, so input without that key still decodes, while
         * tipAdjustable has no default and must always be present.
         */
        @Serializable
        data class Details(
                val metadata: Map<String, String> = emptyMap(),
                val tipAdjustable: Boolean
        )
}
