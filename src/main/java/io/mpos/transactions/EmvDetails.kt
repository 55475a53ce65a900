package io.mpos.transactions

/**
 * EMV data of a transaction, as printed on receipts.
 */
data class EmvDetails(
    val authorizationCode: String?,
    val applicationId: String?,
    val applicationLabel: String?,
    val terminalVerificationResult: String?,
    val transactionStatusInformation: String?
)
