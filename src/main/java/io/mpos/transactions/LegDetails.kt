package io.mpos.transactions

import java.math.BigDecimal
import java.util.Date

/**
 * One leg of an airline trip.
 */
data class LegDetails(
    val arrivalTime: String?,
    val arrivalTimeSegment: TimeSegment?,
    val carrierCode: String?,
    val legClass: String?,
    val conjunctionTicket: String?,
    val couponNumber: String?,
    val departureDate: Date?,
    val departureTime: String?,
    val departureTimeSegment: TimeSegment?,
    val destination: String?,
    val endorsementsRestrictions: String?,
    val exchangeTicket: String?,
    val fare: BigDecimal?,
    val fareBasis: String?,
    val fee: BigDecimal?,
    val flightNumber: String?,
    val originatingAirportCode: String?,
    val stopoverCode: StopoverCode?,
    val tax: BigDecimal?
)
