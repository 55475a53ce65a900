package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Refund state of a transaction: status, processes and the refund transactions.
 */
@Serializable
data class BackendRefundDetailsDTO(
    var status: String? = null,
    var process: List<String>? = null,
    var refundTransactions: MutableList<BackendRefundTransactionDTO>? = null,
)
