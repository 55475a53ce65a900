/*
 * Collects airline industry data as flat string pairs under "airline." keys. Most setters first
 * pass the value to a ParametersValidationUtils check, and the enum setters turn values into short
 * codes with the toCode extensions. All setters write into one map, so setting a field twice keeps
 * the last value. Leg builders are held apart and merged only in build(), which gives each leg's
 * keys an index and works on a copy, so build() can be called again.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.CreditReasonIndicator
import io.mpos.transactions.DocumentType
import io.mpos.transactions.PurchaseType
import io.mpos.transactions.RestrictedTicketIndicator
import io.mpos.transactions.StopoverCode
import io.mpos.transactions.TicketUpdateIndicator
import io.mpos.transactions.TimeSegment
import io.mpos.transactions.parameters.validation.ParametersValidationUtils
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each toCode uses an exhaustive when with no else branch, so a new enum constant fails
 * compilation until it gets a code here.
 */
private fun CreditReasonIndicator.toCode(): String {
    return when (this) {
        CreditReasonIndicator.ANCILLARY_CANCELLATION -> "A"
        CreditReasonIndicator.AIRLINE_AND_ANCILLARY_CANCELLATION -> "B"
        CreditReasonIndicator.AIRLINE_CANCELLATION -> "C"
        CreditReasonIndicator.OTHER -> "O"
        CreditReasonIndicator.PARTIAL_REFUND -> "P"
    }
}

private fun DocumentType.toCode(): String {
    return when (this) {
        DocumentType.AIRLINE -> "A"
        DocumentType.BOTH_CAR_RENTAL_AND_AIRLINE -> "B"
        DocumentType.CAR_RENTAL -> "C"
        DocumentType.UNKNOWN -> "N"
    }
}

private fun PurchaseType.toCode(): String {
    return when (this) {
        PurchaseType.EXCHANGE -> "EXC"
        PurchaseType.MISCELLANEOUS -> "MSC"
        PurchaseType.REFUND -> "REF"
        PurchaseType.TICKET -> "TKT"
    }
}

private fun RestrictedTicketIndicator.toCode(): String {
    return when (this) {
        RestrictedTicketIndicator.REFUNDABLE -> "0"
        RestrictedTicketIndicator.NONREFUNDABLE -> "1"
    }
}

private fun TicketUpdateIndicator.toCode(): String {
    return when (this) {
        TicketUpdateIndicator.CHANGE -> "C"
        TicketUpdateIndicator.NEW -> "N"
    }
}

/**
 * This is internal rather than private, unlike the mappers above, so other code in the module can
 * call it.
 */
internal fun TimeSegment.toCode(): String {
    return when (this) {
        TimeSegment.AM -> "A"
        TimeSegment.PM -> "P"
    }
}

internal fun StopoverCode.toCode(): String {
    return when (this) {
        StopoverCode.STOPOVER -> "O"
        StopoverCode.NO_STOPOVER -> "X"
    }
}

class AirlineDetailsBuilder {

    /**
     * Keys all begin with "airline.", so they cannot clash with the "leg[" keys added in build().
     * A HashMap keeps no insertion order.
     */
    private val map = HashMap<String, String>()

    /**
     * This holds builders, not built maps, because each leg is built only inside build(). Changes
     * made to a LegDetailsBuilder after it is added still appear in the output.
     */
    private val legDetailsList = mutableListOf<LegDetailsBuilder>()

    // <editor-fold desc="Fluent API">

    fun agentCode(agentCode: String) = apply {
        // The check runs before the store, so if it throws, any earlier agent code stays in the
        // map.
        ParametersValidationUtils.assertValidMaxLength(agentCode, MAX_AGENT_CODE_LENGTH, "agent code")
        map["airline.agentCode"] = agentCode
    }

    fun agentName(agentName: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(agentName, MAX_AGENT_NAME_LENGTH, "agent name")
        map["airline.agentName"] = agentName
    }

    fun arrivalDate(arrivalDate: Date) = apply {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. Locale.US
        // keeps ASCII digits whatever the default locale is. The formatter uses the default time
        // zone, so the stored day depends on it.
        map["airline.arrivalDate"] = SimpleDateFormat("MMddyyyy", Locale.US).format(arrivalDate)
    }

    fun carrierName(carrierName: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(carrierName, MAX_CARRIER_NAME_LENGTH, "carrier name")
        map["airline.carrierName"] = carrierName
    }

    fun clearingCount(clearingCount: Int) = apply {
        // The number is turned into text first, so the validator sees its decimal digits,
        // including a leading "-" if the value is negative.
        val str = clearingCount.toString()
        ParametersValidationUtils.assertValidClearingCount(str)
        map["airline.clearingCount"] = str
    }

    /**
     * Returning this explicitly has the same effect as the apply form used by the other setters.
     */
    fun connectedTicketNumber(connectedTicketNumber: String): AirlineDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(connectedTicketNumber, MAX_CONNECTED_TICKET_NUMBER_LENGTH, "connected ticket number")
        map["airline.connectedTicketNumber"] = connectedTicketNumber
        return this
    }

    fun clearingSequence(clearingSequence: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(clearingSequence, MAX_CLEARING_SEQUENCE_LENGTH, "clearing sequence")
        map["airline.clearingSequence"] = clearingSequence
    }

    fun creditReasonIndicator(creditReasonIndicator: CreditReasonIndicator) = apply {
        map["airline.creditReasonIndicator"] = creditReasonIndicator.toCode()
    }

    fun customerCode(customerCode: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(customerCode, MAX_CUSTOMER_CODE_LENGTH, "customer code")
        map["airline.customerCode"] = customerCode
    }

    fun documentType(documentType: DocumentType) = apply {
        map["airline.documentType"] = documentType.toCode()
    }

    fun electronicTicket(electronicTicket: Boolean) = apply {
        map["airline.electronicTicket"] = electronicTicket.toString()
    }

    fun exchangeTicketAmount(exchangeTicketAmount: BigDecimal) = apply {
        // toPlainString avoids exponent notation, so 1E+3 becomes "1000" rather than "1E+3". The
        // scale is kept, so 12.50 stays "12.50", and the length check counts the point and
        // trailing zeros.
        val amountString = exchangeTicketAmount.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(amountString, "exchange ticket amount", MAX_EXCHANGE_TICKET_AMOUNT_LENGTH)
        map["airline.exchangeTicketAmount"] = amountString
    }

    fun exchangeTicketFee(exchangeTicketFee: BigDecimal) = apply {
        val feeString = exchangeTicketFee.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(feeString, "exchange ticket fee", MAX_EXCHANGE_TICKET_FEE_LENGTH)
        map["airline.exchangeTicketFee"] = feeString
    }

    fun firstName(firstName: String) = apply {
        ParametersValidationUtils.assertValidAlphanumericSpaces(firstName, MAX_FIRST_NAME_LENGTH, "first name")
        map["airline.firstName"] = firstName
    }

    fun lastName(lastName: String) = apply {
        ParametersValidationUtils.assertValidAlphanumericSpaces(lastName, MAX_LAST_NAME_LENGTH, "last name")
        map["airline.lastName"] = lastName
    }

    /**
     * Unlike clearingCount, this takes a String and leaves its format entirely to
     * assertValidNumberOfPassengers.
     */
    fun numberOfPassengers(numberOfPassengers: String) = apply {
        ParametersValidationUtils.assertValidNumberOfPassengers(numberOfPassengers)
        map["airline.numberOfPassengers"] = numberOfPassengers
    }

    fun passengerName(passengerName: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(passengerName, MAX_PASSENGER_NAME_LENGTH, "passenger name")
        map["airline.passengerName"] = passengerName
    }

    fun planNumber(planNumber: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(planNumber, MAX_PLAN_NUMBER_LENGTH, "plan number")
        map["airline.planNumber"] = planNumber
    }

    fun purchaseType(purchaseType: PurchaseType) = apply {
        map["airline.purchaseType"] = purchaseType.toCode()
    }

    fun reservationSystem(reservationSystem: String) = apply {
        // The value is checked as numeric text of at most MAX_RESERVATION_SYSTEM_LENGTH characters
        // and stored unchanged.
        ParametersValidationUtils.assertValidNumeric(reservationSystem, MAX_RESERVATION_SYSTEM_LENGTH, "reservation system")
        map["airline.reservationSystem"] = reservationSystem
    }

    fun restrictedTicketIndicator(restrictedTicketIndicator: RestrictedTicketIndicator) = apply {
        map["airline.restrictedTicketIndicator"] = restrictedTicketIndicator.toCode()
    }

    fun ticketIssueDate(ticketIssueDate: Date) = apply {
        // The field order here differs from arrivalDate's month-day-year pattern, so the two dates
        // must not share a formatter.
        map["airline.ticketIssueDate"] = SimpleDateFormat("yyyyMMdd", Locale.US).format(ticketIssueDate)
    }

    fun ticketIssuerAddress(ticketIssuerAddress: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(ticketIssuerAddress, MAX_TICKET_ISSUER_ADDRESS_LENGTH, "ticket issuer address")
        map["airline.ticketIssuerAddress"] = ticketIssuerAddress
    }

    fun ticketIssuerCity(ticketIssuerCity: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(ticketIssuerCity, MAX_TICKET_ISSUER_CITY_LENGTH, "ticket issuer city")
        map["airline.ticketIssuerCity"] = ticketIssuerCity
    }

    fun ticketIssuerCode(ticketIssuerCode: String) = apply {
        ParametersValidationUtils.assertValidLettersOnly(ticketIssuerCode, MAX_TICKET_ISSUER_CODE_LENGTH, "ticket issuer code")
        map["airline.ticketIssuerCode"] = ticketIssuerCode
    }

    fun ticketNumber(ticketNumber: String) = apply {
        ParametersValidationUtils.assertValidAlphanumericSpaces(ticketNumber, MAX_TICKET_NUMBER_LENGTH, "ticket number")
        map["airline.ticketNumber"] = ticketNumber
    }

    fun ticketRestrictionText(ticketRestrictionText: String) = apply {
        ParametersValidationUtils.assertValidMaxLength(ticketRestrictionText, MAX_TICKET_RESTRICTION_TEXT_LENGTH, "ticket restriction text")
        map["airline.ticketRestrictionText"] = ticketRestrictionText
    }

    fun ticketUpdateIndicator(ticketUpdateIndicator: TicketUpdateIndicator) = apply {
        map["airline.ticketUpdateIndicator"] = ticketUpdateIndicator.toCode()
    }

    /**
     * This amount arrives as numeric text, not a BigDecimal like totalFee, so no plain-string
     * conversion happens.
     */
    fun totalClearingAmount(totalClearingAmount: String) = apply {
        ParametersValidationUtils.assertValidNumeric(totalClearingAmount, MAX_TOTAL_CLEARING_AMOUNT_LENGTH, "total clearing amount")
        map["airline.totalClearingAmount"] = totalClearingAmount
    }

    fun totalFee(totalFee: BigDecimal) = apply {
        val feeString = totalFee.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(feeString, "total fee", MAX_TOTAL_FEE_LENGTH)
        map["airline.totalFee"] = feeString
    }

    fun addLegDetails(legDetailsList: List<LegDetailsBuilder>) = apply {
        // Calls append rather than replace, and list order sets each leg's index in build(). Two
        // calls with one leg each give leg[0] and leg[1].
        this.legDetailsList.addAll(legDetailsList)
    }

    fun build(): AirlineDetailsParameters {
        // Legs are merged into a copy so the builder's own map never holds indexed leg keys, and a
        // second build() gives the same result. Trace: for legs A and B, every key of A is stored
        // under "leg[0]." and every key of B under "leg[1].". removePrefix leaves a key without
        // "leg." untouched, so it is stored as "leg[i]." plus the whole key.
        val mapCopy = HashMap(map)

        // leg keys are re-prefixed with the leg's index, e.g. "leg.x" becomes "leg[0].x"
        legDetailsList.forEachIndexed { index, legDetails ->
            legDetails.build().forEach { entry ->
                mapCopy["leg[$index].${entry.key.removePrefix("leg.")}"] = entry.value
            }
        }

        // The parameters object receives the merged copy, not the builder's own map.
        return AirlineDetailsParameters(mapCopy)
    }

    // </editor-fold>

    companion object {
        /**
         * These are the maximum lengths handed to the validators. For cost amounts the limit
         * applies to the plain string, point included.
         */
        private const val MAX_AGENT_CODE_LENGTH = 8
        private const val MAX_AGENT_NAME_LENGTH = 25
        private const val MAX_CARRIER_NAME_LENGTH = 25
        private const val MAX_CLEARING_SEQUENCE_LENGTH = 2
        private const val MAX_CUSTOMER_CODE_LENGTH = 17
        private const val MAX_EXCHANGE_TICKET_AMOUNT_LENGTH = 12
        private const val MAX_EXCHANGE_TICKET_FEE_LENGTH = 12
        private const val MAX_FIRST_NAME_LENGTH = 60
        private const val MAX_LAST_NAME_LENGTH = 60
        private const val MAX_PASSENGER_NAME_LENGTH = 20
        private const val MAX_PLAN_NUMBER_LENGTH = 2
        private const val MAX_TICKET_ISSUER_ADDRESS_LENGTH = 16
        private const val MAX_TICKET_ISSUER_CITY_LENGTH = 18
        private const val MAX_TICKET_ISSUER_CODE_LENGTH = 4
        private const val MAX_RESERVATION_SYSTEM_LENGTH = 5
        private const val MAX_TICKET_NUMBER_LENGTH = 15
        private const val MAX_CONNECTED_TICKET_NUMBER_LENGTH = 15
        private const val MAX_TICKET_RESTRICTION_TEXT_LENGTH = 5
        private const val MAX_TOTAL_CLEARING_AMOUNT_LENGTH = 5
        private const val MAX_TOTAL_FEE_LENGTH = 11
    }
}
