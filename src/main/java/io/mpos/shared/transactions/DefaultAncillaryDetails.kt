/*
 * Holds optional ticket, fee and passenger details plus service details for a transaction, with an
 * emptiness check and an in-place merge. Merging mutates and returns this instance so calls can be
 * chained, and toApiAncillaryDetails converts the result, each service entry included, to the API
 * type.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.AncillaryDetails
import io.mpos.transactions.CreditReasonIndicator

/**
 * Ancillary details to a transaction.
 */
data class DefaultAncillaryDetails @JvmOverloads constructor(
    var connectedTicketNumber: String? = null,
    var creditReasonIndicator: CreditReasonIndicator? = null,
    var feeDescription: String? = null,
    var passengerName: String? = null,
    var ticketNumber: String? = null,
    var service: List<@JvmSuppressWildcards DefaultServiceDetails> = emptyList()
) {

    fun isAncillaryDetailsEmpty(): Boolean {
        if (service.isEmpty()) {
            // With no services, the details count as empty only when all five scalar fields are
            // null; any service entry makes them non-empty.
            return listOf<Any?>(connectedTicketNumber, creditReasonIndicator, feeDescription, passengerName, ticketNumber).all { it == null }
        }

        return false
    }

    fun mergeWithAncillaryDetails(ancillaryDetails: DefaultAncillaryDetails?): DefaultAncillaryDetails {
        // Only non-null incoming values overwrite; a null argument leaves this unchanged.
        if (ancillaryDetails != null) {
            ancillaryDetails.connectedTicketNumber?.let { connectedTicketNumber = it }
            ancillaryDetails.creditReasonIndicator?.let { creditReasonIndicator = it }
            ancillaryDetails.feeDescription?.let { feeDescription = it }
            ancillaryDetails.passengerName?.let { passengerName = it }
            ancillaryDetails.ticketNumber?.let { ticketNumber = it }

            // An empty incoming service list keeps the existing list instead of clearing it.
            val newServices =
                ancillaryDetails.service.takeIf { it.isNotEmpty() }?.let { it }
            if (newServices != null) {
                service = newServices
            }
        }
        return this
    }
    fun toApiAncillaryDetails(): AncillaryDetails {
        return AncillaryDetails(connectedTicketNumber, creditReasonIndicator, feeDescription, passengerName, ticketNumber, service.map { it.toApiServiceDetails() })
    }
}
