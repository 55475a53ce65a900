/*
 * Serializable batch submission body with an identifier and offline transactions, each null when
 * omitted.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendBatchSubmissionRequestDTO(
    val identifier: String? = null,
    val transactions: List<BackendOfflineTransactionDTO>? = null,
)
