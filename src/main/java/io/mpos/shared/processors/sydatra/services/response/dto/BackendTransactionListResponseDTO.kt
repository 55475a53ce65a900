package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer with a list of transactions; their receipts come as lists in "_embedded".
 */
@Serializable
data class BackendTransactionListResponseDTO(
    var status: String? = null,
    var data: List<BackendTransactionDTO>? = null,
    @SerialName("_embedded")
    var embedded: BackendTransactionResponseEmbeddedListsDTO? = null,
)
