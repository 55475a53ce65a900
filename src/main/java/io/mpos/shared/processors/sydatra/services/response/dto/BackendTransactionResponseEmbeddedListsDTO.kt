package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The "_embedded" part of a transaction list answer: the receipts of all listed transactions.
 */
@Serializable
data class BackendTransactionResponseEmbeddedListsDTO(
    var merchantReceipt: List<BackendTransactionReceiptDTO>? = null,
    var customerReceipt: List<BackendTransactionReceiptDTO>? = null,
)
