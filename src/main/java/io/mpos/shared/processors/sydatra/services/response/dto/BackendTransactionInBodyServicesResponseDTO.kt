package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer that carries one transaction directly in data; receipts come in "_embedded".
 */
@Serializable
data class BackendTransactionInBodyServicesResponseDTO(
    var status: String? = null,
    var data: BackendTransactionDTO? = null,
    @SerialName("_embedded")
    var embedded: BackendTransactionResponseEmbeddedDTO? = null,
)
