/*
 * Holds a decoded transaction-services response: a status, nested data and embedded payloads, and
 * a workflow type, all nullable so absent keys decode to null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.transactions.TransactionWorkflowType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "_embedded" maps to embedded; every other property uses its own name as its key.
 */
@Serializable
data class BackendTransactionServicesResponseDTO (

    var status: String? = null,

    // Nested types below
    var data: BackendTransactionResponseDataDTO? = null,
    @SerialName("_embedded")
    var embedded: BackendTransactionResponseEmbeddedDTO? = null,

    var workflow: TransactionWorkflowType? = null
)
