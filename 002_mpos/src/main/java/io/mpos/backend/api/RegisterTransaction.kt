/*
 * Holds a transaction's serializable fields: amount and currency as strings, capture flag, nested
 * details, reader, provider mode and workflow.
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
     * When decoding, metadata may be absent and becomes an empty map, but tipAdjustable has no
     * default, so it must always be present.
     */
    @Serializable
    data class Details(
        val metadata: Map<String, String> = mapOf(),
        val tipAdjustable: Boolean
    )
}
