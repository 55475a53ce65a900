/*
 * Serializable pair of optional type and data strings, each null when missing from the input.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendOfflineSignatureDTO(
    val type: String? = null,
    val data: String? = null,
)
