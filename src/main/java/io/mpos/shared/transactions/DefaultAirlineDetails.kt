package io.mpos.shared.transactions

import io.mpos.transactions.AirlineDetails
import io.mpos.transactions.CreditReasonIndicator
import io.mpos.transactions.DocumentType
import io.mpos.transactions.PurchaseType
import io.mpos.transactions.RestrictedTicketIndicator
import io.mpos.transactions.TicketUpdateIndicator
import java.math.BigDecimal
import java.util.Date

/**
 * Airline-specific information related to a transaction.
 */
data class DefaultAirlineDetails @JvmOverloads constructor(

    /**
     * Alpha-numeric code identifying the travel agent that issued the ticket.
     */
    var agentCode: String? = null,

    /**
     * Name of the travel agent that processed the sale.
     */
    var agentName: String? = null,

    /**
     * Arrival date of the flight.
     */
    var arrivalDate: Date? = null,

    /**
     * Name of the airline or carrier issuing the ticket.
     */
    var carrierName: String? = null,

    /**
     * Number of clearing tickets associated with this ticket number.
     */
    var clearingCount: Int? = null,

    /**
     * Clearing sequence, used together with the clearingCount.
     */
    var clearingSequence: String? = null,

    /**
     * Credit Reason Indicator.
     */
    var creditReasonIndicator: CreditReasonIndicator? = null,

    /**
     * Alpha-numeric code identifying the customer.
     */
    var customerCode: String? = null,

    /**
     * Type of the document this entry represents.
     */
    var documentType: DocumentType? = null,

    /**
     * Used to indicate whether this is an electronic ticket.
     */
    var electronicTicket: Boolean? = null,

    /**
     * Amount associated with a ticket exchange.
     */
    var exchangeTicketAmount: BigDecimal? = null,

    /**
     * Amount of fee associated with a ticket exchange.
     */
    var exchangeTicketFee: BigDecimal? = null,

    /**
     * First name of the passenger.
     */
    var firstName: String? = null,

    /**
     * Last name of the passenger.
     */
    var lastName: String? = null,

    /**
     * Flight/leg details.
     */
    var legDetails: List<DefaultLegDetails> = listOf(),

    /**
     * Number of passengers that are included in this transaction.
     */
    var numberOfPassengers: String? = null,

    /**
     * Name of the passenger.
     */
    var passengerName: String? = null,

    /**
     * Plan number for sale.
     */
    var planNumber: String? = null,

    /**
     * Indicates what type of purchase was made.
     */
    var purchaseType: PurchaseType? = null,

    /**
     * Indicates which reservation system was used to make the booking.
     */
    var reservationSystem: String? = null,

    /**
     * Used to indicate the type of restrictions applied to this ticket.
     */
    var restrictedTicketIndicator: RestrictedTicketIndicator? = null,

    /**
     * Date the ticket was issued.
     */
    var ticketIssueDate: Date? = null,

    /**
     * Address of the entity that issued the ticket.
     */
    var ticketIssuerAddress: String? = null,

    /**
     * City of the entity that issued the ticket.
     */
    var ticketIssuerCity: String? = null,

    /**
     * Unique code that identifies the entity that issued the ticket.
     */
    var ticketIssuerCode: String? = null,

    /**
     * Unique ticket identification number.
     */
    var ticketNumber: String? = null,

    /**
     * Ticket restriction text.
     */
    var ticketRestrictionText: String? = null,

    /**
     * Ticket update indicator.
     */
    var ticketUpdateIndicator: TicketUpdateIndicator? = null,

    /**
     * Total clearing amount.
     */
    var totalClearingAmount: String? = null,

    /**
     * Total fee.
     */
    var totalFee: BigDecimal? = null

) {

    /**
     * True only when every field is null and there are no legs. An empty string, a zero
     * clearingCount or a false electronicTicket all count as set. A field added to the class must
     * also be added here, in the merge and in the API conversion, or it will be ignored by each of
     * them.
     */
    val isAirlineDetailsEmpty: Boolean
        get() = (agentCode == null
                && agentName == null
                && arrivalDate == null
                && carrierName == null
                && clearingCount == null
                && clearingSequence == null
                && creditReasonIndicator == null
                && customerCode == null
                && documentType == null
                && electronicTicket == null
                && exchangeTicketAmount == null
                && exchangeTicketFee == null
                && firstName == null
                && lastName == null
                && numberOfPassengers == null
                && passengerName == null
                && planNumber == null
                && purchaseType == null
                && reservationSystem == null
                && restrictedTicketIndicator == null
                && ticketIssueDate == null
                && ticketIssuerAddress == null
                && ticketIssuerCity == null
                && ticketIssuerCode == null
                && ticketNumber == null
                && ticketRestrictionText == null
                && ticketUpdateIndicator == null
                && totalClearingAmount == null
                && totalFee == null
                && legDetails.isEmpty())

    /**
     * Overlays the argument onto this instance in place and returns this instance for chaining.
     * Only non-null incoming fields overwrite, so a merge can set or replace a value but never
     * reset it to null. For example, if this holds ticketNumber "A" and the argument has
     * ticketNumber null and carrierName "X", the result keeps "A" and gains "X". A null argument
     * leaves everything unchanged.
     */
    fun mergeWithAirlineDetails(airlineDetails: DefaultAirlineDetails?) = apply {
        if (airlineDetails != null) {
            // Assignment stores the argument's own instances, so mutable values such as Date
            // become shared between both objects.
            airlineDetails.agentCode?.let { agentCode = it }
            airlineDetails.agentName?.let { agentName = it }
            airlineDetails.arrivalDate?.let { arrivalDate = it }
            airlineDetails.carrierName?.let { carrierName = it }
            airlineDetails.clearingCount?.let { clearingCount = it }
            airlineDetails.clearingSequence?.let { clearingSequence = it }
            airlineDetails.creditReasonIndicator?.let { creditReasonIndicator = it }
            airlineDetails.customerCode?.let { customerCode = it }
            airlineDetails.documentType?.let { documentType = it }
            airlineDetails.electronicTicket?.let { electronicTicket = it }
            airlineDetails.exchangeTicketAmount?.let { exchangeTicketAmount = it }
            airlineDetails.exchangeTicketFee?.let { exchangeTicketFee = it }
            airlineDetails.firstName?.let { firstName = it }
            airlineDetails.lastName?.let { lastName = it }
            // Leg details are not nullable, so an empty list is treated as "not supplied". A
            // non-empty incoming list replaces the whole current list rather than merging leg by
            // leg, and an empty one can never clear existing legs.
            airlineDetails.legDetails.takeIf { it.isNotEmpty() }?.let { legDetails = it }
            airlineDetails.numberOfPassengers?.let { numberOfPassengers = it }
            airlineDetails.passengerName?.let { passengerName = it }
            airlineDetails.planNumber?.let { planNumber = it }
            airlineDetails.purchaseType?.let { purchaseType = it }
            airlineDetails.reservationSystem?.let { reservationSystem = it }
            airlineDetails.restrictedTicketIndicator?.let { restrictedTicketIndicator = it }
            airlineDetails.ticketIssueDate?.let { ticketIssueDate = it }
            airlineDetails.ticketIssuerAddress?.let { ticketIssuerAddress = it }
            airlineDetails.ticketIssuerCity?.let { ticketIssuerCity = it }
            airlineDetails.ticketIssuerCode?.let { ticketIssuerCode = it }
            airlineDetails.ticketNumber?.let { ticketNumber = it }
            airlineDetails.ticketRestrictionText?.let { ticketRestrictionText = it }
            airlineDetails.ticketUpdateIndicator?.let { ticketUpdateIndicator = it }
            airlineDetails.totalClearingAmount?.let { totalClearingAmount = it }
            airlineDetails.totalFee?.let { totalFee = it }
        }
    }

    /**
     * Builds the public API object from the current field values, converting each leg with
     * toApiLegDetails.
     */
    fun toApiAirlineDetails(): AirlineDetails {
        // Arguments are positional, so their order must match the AirlineDetails constructor
        // exactly. Several neighbours share a type, such as the consecutive String fields, so a
        // swapped pair would still compile and silently put values in the wrong fields.
        return AirlineDetails(
            agentCode,
            agentName,
            arrivalDate,
            carrierName,
            clearingCount,
            clearingSequence,
            creditReasonIndicator,
            customerCode,
            documentType,
            electronicTicket,
            exchangeTicketAmount,
            exchangeTicketFee,
            firstName,
            lastName,
            legDetails.map { it.toApiLegDetails() },
            numberOfPassengers,
            passengerName,
            planNumber,
            purchaseType,
            reservationSystem,
            restrictedTicketIndicator,
            ticketIssueDate,
            ticketIssuerAddress,
            ticketIssuerCity,
            ticketIssuerCode,
            ticketNumber,
            ticketRestrictionText,
            ticketUpdateIndicator,
            totalClearingAmount,
            totalFee
        )
    }
}
