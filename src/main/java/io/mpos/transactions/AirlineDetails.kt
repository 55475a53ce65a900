package io.mpos.transactions

import java.math.BigDecimal
import java.util.Date

/**
 * Airline data of a transaction.
 */
data class AirlineDetails(
    val agentCode: String?,
    val agentName: String?,
    val arrivalDate: Date?,
    val carrierName: String?,
    val clearingCount: Int?,
    val clearingSequence: String?,
    val creditReasonIndicator: CreditReasonIndicator?,
    val customerCode: String?,
    val documentType: DocumentType?,
    val electronicTicket: Boolean?,
    val exchangeTicketAmount: BigDecimal?,
    val exchangeTicketFee: BigDecimal?,
    val firstName: String?,
    val lastName: String?,
    val legDetails: List<LegDetails>,
    val numberOfPassengers: String?,
    val passengerName: String?,
    val planNumber: String?,
    val purchaseType: PurchaseType?,
    val reservationSystem: String?,
    val restrictedTicketIndicator: RestrictedTicketIndicator?,
    val ticketIssueDate: Date?,
    val ticketIssuerAddress: String?,
    val ticketIssuerCity: String?,
    val ticketIssuerCode: String?,
    val ticketNumber: String?,
    val ticketRestrictionText: String?,
    val ticketUpdateIndicator: TicketUpdateIndicator?,
    val totalClearingAmount: String?,
    val totalFee: BigDecimal?
)
