package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The increments of an incrementally authorized transaction.
 */
@Serializable
data class BackendIncrementalAuthorizationDetailsDTO(
    var incrementalAuthorizationTransactions: MutableList<BackendIncrementalAuthorizationTransactionDTO>? = null,
)
