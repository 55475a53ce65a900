package io.mpos.transactions.parameters

import io.mpos.transactions.CreditReasonIndicator
import io.mpos.transactions.DocumentType
import io.mpos.transactions.PurchaseType
import io.mpos.transactions.RestrictedTicketIndicator
import io.mpos.transactions.StopoverCode
import io.mpos.transactions.TicketUpdateIndicator
import io.mpos.transactions.TimeSegment
import io.mpos.transactions.parameters.validation.ParametersValidationUtils

/**
 * Exhaustive when: adding a constant to the enum stops compilation until it is given a code here.
 * The same holds for every toCode below.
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

private fun TimeSegment.toCode(): String {
    return when (this) {
        TimeSegment.AM -> "A"
        TimeSegment.PM -> "P"
    }
}

private fun StopoverCode.toCode(): String {
    return when (this) {
        StopoverCode.STOPOVER -> "O"
        StopoverCode.NO_STOPOVER -> "X"
    }
}

/**
 * Collects airline fields as flat string keys and values. Setting the same field twice keeps only
 * the last value.
 */
class AirlineDetailsBuilder {

    private val map: MutableMap<String, String> = HashMap()

    /**
     * Leg builders are stored and only built in build(), so changes made to them after adding
     * still take effect.
     */
    private val legDetailsList: MutableList<LegDetailsBuilder> = ArrayList()

    companion object {

        private const val MAX_TICKET_NUMBER_LENGTH = 15
        private const val MAX_CONNECTED_TICKET_NUMBER_LENGTH = 15
    }

    /**
     * Ticket number and connected ticket number share the 15-character limit.
     */
    fun connectedTicketNumber(connectedTicketNumber: String): AirlineDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(connectedTicketNumber, MAX_CONNECTED_TICKET_NUMBER_LENGTH, "connected ticket number")
        map["airline.connectedTicketNumber"] = connectedTicketNumber
        return this
    }

    fun creditReasonIndicator(creditReasonIndicator: CreditReasonIndicator): AirlineDetailsBuilder {
        map["airline.creditReasonIndicator"] = creditReasonIndicator.toCode()
        return this
    }

    fun documentType(documentType: DocumentType): AirlineDetailsBuilder {
        map["airline.documentType"] = documentType.toCode()
        return this
    }

    fun purchaseType(purchaseType: PurchaseType): AirlineDetailsBuilder {
        map["airline.purchaseType"] = purchaseType.toCode()
        return this
    }

    fun restrictedTicketIndicator(restrictedTicketIndicator: RestrictedTicketIndicator): AirlineDetailsBuilder {
        map["airline.restrictedTicketIndicator"] = restrictedTicketIndicator.toCode()
        return this
    }

    fun ticketNumber(ticketNumber: String): AirlineDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(ticketNumber, MAX_TICKET_NUMBER_LENGTH, "ticket number")
        map["airline.ticketNumber"] = ticketNumber
        return this
    }

    fun ticketUpdateIndicator(ticketUpdateIndicator: TicketUpdateIndicator): AirlineDetailsBuilder {
        map["airline.ticketUpdateIndicator"] = ticketUpdateIndicator.toCode()
        return this
    }

    /**
     * Appends rather than replaces. Leg indexes follow the combined order of all calls, so two
     * calls adding two legs each give leg[0] to leg[3].
     */
    fun addLegDetails(legDetailsList: List<LegDetailsBuilder>): AirlineDetailsBuilder {
        this.legDetailsList.addAll(legDetailsList)
        return this
    }

    internal fun build(): AirlineDetailsParameters {
        // Work on a copy so indexed leg keys never land in this builder's own map. build() can
        // then run again with the same result.
        val map = HashMap(this.map)
        legDetailsList.forEachIndexed { legIndex, legDetailsBuilder ->
            legDetailsBuilder.build().forEach {
                // A leg key "leg.x" from the leg at index 1 becomes "leg[1].x". A key without the
                // prefix is kept whole, so "x" also becomes "leg[1].x".
                map["leg[$legIndex].${it.key.removePrefix("leg.")}"] = it.value
            }
        }

        return AirlineDetailsParameters(map)
    }
}
