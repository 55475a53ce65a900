package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of a create-and-execute call: the transaction to register and run in one step.
 */
@Serializable
data class BackendCreateAndExecuteTransactionPayloadDTO(
    var transaction: BackendRegisterAndExecuteTransactionDTO? = null,
)
