package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of a transaction registration: the transaction nested under "transaction".
 */
@Serializable
data class BackendTransactionRegistrationPayloadDTO(
    var transaction: BackendTransactionRegistrationDTO? = null,
)
