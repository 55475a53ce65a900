package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The EMV data printed on a receipt.
 */
@Serializable
data class BackendReceiptDetailsEntityDTO(
    var applicationID: String? = null,
    var applicationLabel: String? = null,
    var terminalVerificationResult: String? = null,
    var transactionStatusInformation: String? = null,
)
