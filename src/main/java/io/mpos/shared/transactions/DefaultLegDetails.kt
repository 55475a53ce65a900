/*
 * Holds one travel leg's optional details as a mutable data class, lets a partly filled copy be
 * folded into it, and turns the result into the API's LegDetails. mergeWithLegDetails changes the
 * receiver in place rather than building a new object, so anyone holding that instance sees the
 * merged values.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.LegDetails
import io.mpos.transactions.StopoverCode
import io.mpos.transactions.TimeSegment
import java.math.BigDecimal
import java.util.Date

data class DefaultLegDetails @JvmOverloads constructor(
    var arrivalTime: String? = null,
    var arrivalTimeSegment: TimeSegment? = null,
    var carrierCode: String? = null,
    var legClass: String? = null,
    var conjunctionTicket: String? = null,
    var couponNumber: String? = null,
    var departureDate: Date? = null,
    var departureTime: String? = null,
    var departureTimeSegment: TimeSegment? = null,
    var destination: String? = null,
    var endorsementsRestrictions: String? = null,
    var exchangeTicket: String? = null,
    var fare: BigDecimal? = null,
    var fareBasis: String? = null,
    var fee: BigDecimal? = null,
    var flightNumber: String? = null,
    var originatingAirportCode: String? = null,
    var stopoverCode: StopoverCode? = null,
    var tax: BigDecimal? = null
) {

    /**
     * True only when all 19 fields are null; an empty string or a zero fare counts as set. A new
     * property must also be added to this list, or it is ignored here.
     */
    fun isLegDetailsEmpty(): Boolean =
            listOf(arrivalTime, arrivalTimeSegment, carrierCode, legClass, conjunctionTicket, couponNumber,
                    departureDate, departureTime, departureTimeSegment, destination, endorsementsRestrictions,
                    exchangeTicket, fare, fareBasis, fee, flightNumber, originatingAirportCode, stopoverCode, tax).all {
                it == null
            }

    /**
     * Non-null fields of the argument overwrite, and null fields keep the current value; a null
     * argument leaves this unchanged. Example: this has carrierCode "AB" and fare null, the
     * argument has carrierCode null and fare 100, giving carrierCode "AB" and fare 100.
     */
    fun mergeWithLegDetails(legDetails: DefaultLegDetails?): DefaultLegDetails {
        legDetails?.arrivalTime?.let { arrivalTime = it }
        legDetails?.arrivalTimeSegment?.let { arrivalTimeSegment = it }
        legDetails?.carrierCode?.let { carrierCode = it }
        legDetails?.legClass?.let { legClass = it }
        legDetails?.conjunctionTicket?.let { conjunctionTicket = it }
        legDetails?.couponNumber?.let { couponNumber = it }
        legDetails?.departureDate?.let { departureDate = it }
        legDetails?.departureTime?.let { departureTime = it }
        legDetails?.departureTimeSegment?.let { departureTimeSegment = it }
        legDetails?.destination?.let { destination = it }
        legDetails?.endorsementsRestrictions?.let { endorsementsRestrictions = it }
        legDetails?.exchangeTicket?.let { exchangeTicket = it }
        legDetails?.fare?.let { fare = it }
        legDetails?.fareBasis?.let { fareBasis = it }
        legDetails?.fee?.let { fee = it }
        legDetails?.flightNumber?.let { flightNumber = it }
        legDetails?.originatingAirportCode?.let { originatingAirportCode = it }
        legDetails?.stopoverCode?.let { stopoverCode = it }
        legDetails?.tax?.let { tax = it }
        return this
    }

    /**
     * Arguments are positional, so their order must match the LegDetails constructor; swapping two
     * String fields still compiles.
     */
    fun toApiLegDetails(): LegDetails =
            LegDetails(arrivalTime,
                    arrivalTimeSegment,
                    carrierCode,
                    legClass,
                    conjunctionTicket,
                    couponNumber,
                    departureDate,
                    departureTime,
                    departureTimeSegment,
                    destination,
                    endorsementsRestrictions,
                    exchangeTicket,
                    fare,
                    fareBasis,
                    fee,
                    flightNumber,
                    originatingAirportCode,
                    stopoverCode,
                    tax)
}
