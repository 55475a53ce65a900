/*
 * Serializable wrapper for a list of metrics; the list and each of its entries may be null.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import kotlinx.serialization.Serializable

@Serializable
internal data class BackendSubmitMetricsRequestDTO(
    val metrics: List<BackendMetricsDTO?>? = null,
)
