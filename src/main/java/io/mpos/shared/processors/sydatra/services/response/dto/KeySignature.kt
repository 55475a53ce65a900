/*
 * Serializable pair of a key string and its signature, both defaulting to null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class KeySignature(
    var key: String? = null,
    var signature: String? = null
)
