package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Refines the transaction type, e.g. code INCREMENTAL_AUTHORIZATION.
 */
@Serializable
data class BackendTransactionTypeDetailsDTO(
    var code: String? = null,
)
