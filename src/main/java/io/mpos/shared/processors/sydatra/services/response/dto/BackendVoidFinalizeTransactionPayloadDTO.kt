package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of a void or finalize: the transaction data to send and, for a void, the reason code.
 */
@Serializable
data class BackendVoidFinalizeTransactionPayloadDTO(
    var transaction: BackendTransactionDTO? = null,
    var reason: String? = null,
)
