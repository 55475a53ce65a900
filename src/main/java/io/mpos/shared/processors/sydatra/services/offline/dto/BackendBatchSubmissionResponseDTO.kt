/*
 * Serializable batch submission reply with a status string and data payload, each null when
 * absent.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendBatchSubmissionResponseDTO(
    val status: String? = null,
    val data: BackendBatchSubmissionDataDTO? = null,
)
