package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.transactions.TransactionVerificationResult
import kotlinx.serialization.Serializable

/**
 * Results of the address and card code checks.
 */
@Serializable
data class BackendTransactionVerificationResultsDTO(
    var avsZipCode: TransactionVerificationResult? = null,
    var avsStreet: TransactionVerificationResult? = null,
    var cvv: TransactionVerificationResult? = null,
)
