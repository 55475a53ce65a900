package io.mpos.transactions

/**
 * Ancillary airline purchase data of a transaction.
 */
data class AncillaryDetails(
    val connectedTicketNumber: String?,
    val creditReasonIndicator: CreditReasonIndicator?,
    val feeDescription: String?,
    val passengerName: String?,
    val ticketNumber: String?,
    val service: List<@JvmSuppressWildcards ServiceDetails>
)
