package io.mpos.transactions.parameters

import io.mpos.transactions.StopoverCode
import io.mpos.transactions.TimeSegment
import io.mpos.transactions.parameters.validation.ParametersValidationUtils

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Builder class for leg details.
 */
class LegDetailsBuilder {

    /**
     * Every key carries the "leg." prefix. Each setter writes one key, and a repeated call
     * replaces the earlier value.
     */
    private val map: MutableMap<String, String> = HashMap()

    /**
     * Setter for the arrival time
     * @param arrivalTime The arrival time
     */
    fun arrivalTime(arrivalTime: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidLegArrivalTime(
                arrivalTime
        )
        map["leg.arrivalTime"] = arrivalTime
        return this
    }

    /**
     * Setter for the arrival time segment
     * @param arrivalTimeSegment The [TimeSegment]
     */
    fun arrivalTimeSegment(arrivalTimeSegment: TimeSegment): LegDetailsBuilder {
        map["leg.arrivalTimeSegment"] = arrivalTimeSegment.toCode()
        return this
    }

    /**
     * Setter for the carrier code
     * @param carrierCode The carrier code
     */
    fun carrierCode(carrierCode: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                carrierCode,
                MAX_CARRIER_CODE_LENGTH,
                "carrier code"
        )
        map["leg.carrierCode"] = carrierCode
        return this
    }

    /**
     * Setter for the conjunction ticket
     * @param conjunctionTicket The conjunction ticket
     */
    fun conjunctionTicket(conjunctionTicket: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                conjunctionTicket,
                MAX_CONJUNCTION_TICKET_LENGTH,
                "conjunction ticket"
        )
        map["leg.conjunctionTicket"] = conjunctionTicket
        return this
    }

    /**
     * Setter for the coupon number
     * @param couponNumber The coupon number
     */
    fun couponNumber(couponNumber: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                couponNumber,
                MAX_COUPON_NUMBER_LENGTH,
                "coupon number"
        )
        map["leg.couponNumber"] = couponNumber
        return this
    }

    /**
     * Setter for the departure date
     * @param departureDate The departure date
     */
    @Suppress("SpellCheckingInspection")
    fun departureDate(departureDate: Date): LegDetailsBuilder {
        // A new formatter is made on each call because a SimpleDateFormat instance holds mutable
        // state. Locale.US keeps the digits ASCII whatever the device locale is. The default time
        // zone still decides the calendar day, so a Date close to midnight can format to the
        // neighbouring day on devices in other zones.
        map["leg.departureDate"] = SimpleDateFormat("yyyyMMdd", Locale.US).format(departureDate)
        return this
    }

    /**
     * Setter for the departure time
     * @param departureTime The departure time
     */
    fun departureTime(departureTime: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidLegDepartureTime(
                departureTime
        )
        map["leg.departureTime"] = departureTime
        return this
    }

    /**
     * Setter for the departure time segment
     * @param departureTimeSegment The [TimeSegment]
     */
    fun departureTimeSegment(departureTimeSegment: TimeSegment): LegDetailsBuilder {
        map["leg.departureTimeSegment"] = departureTimeSegment.toCode()
        return this
    }

    /**
     * Setter for the destination
     * @param destination The destination
     */
    fun destination(destination: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                destination,
                MAX_DESTINATION_LENGTH,
                "destination"
        )
        map["leg.destination"] = destination
        return this
    }

    /**
     * Setter for the endorsement restrictions
     * @param endorsementsRestrictions The endorsement restrictions
     */
    fun endorsementsRestrictions(endorsementsRestrictions: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                endorsementsRestrictions,
                MAX_ENDORSEMENTS_RESTRICTIONS_LENGTH,
                "endorsements restrictions"
        )
        map["leg.endorsementsRestrictions"] = endorsementsRestrictions
        return this
    }

    /**
     * Setter for the exchange ticket
     * @param exchangeTicket The exchange ticket
     */
    fun exchangeTicket(exchangeTicket: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                exchangeTicket,
                MAX_EXCHANGE_TICKET_LENGTH,
                "exchange ticket"
        )
        map["leg.exchangeTicket"] = exchangeTicket
        return this
    }

    /**
     * Setter for the fare
     * @param fare The fare
     */
    fun fare(fare: BigDecimal): LegDetailsBuilder {
        // toPlainString never uses exponent form, so a fare of 1E+3 is stored as "1000". The
        // length limit counts every character of that text, including sign and decimal point, and
        // trailing zeros of the scale are kept: 1234.50 gives "1234.50", seven characters against
        // the limit of 15.
        val fareString = fare.toPlainString()
        ParametersValidationUtils.assertValidMaxLength(
                fareString,
                MAX_FARE_LENGTH,
                "fare"
        )
        map["leg.fare"] = fareString
        return this
    }

    /**
     * Setter for the fare basis
     * @param fareBasis The fare basis
     */
    fun fareBasis(fareBasis: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                fareBasis,
                MAX_FARE_BASIS_LENGTH,
                "fare basis"
        )
        map["leg.fareBasis"] = fareBasis
        return this
    }

    /**
     * Setter for the fee
     * @param fee The fee
     */
    fun fee(fee: BigDecimal): LegDetailsBuilder {
        // Same plain-string rule as fare: 0.5 with scale 2 gives "0.50", four characters against
        // the limit of 12.
        val feeString = fee.toPlainString()
        ParametersValidationUtils.assertValidMaxLength(
                feeString,
                MAX_FEE_LENGTH,
                "fee"
        )
        map["leg.fee"] = feeString
        return this
    }

    /**
     * Setter for the flight number
     * @param flightNumber The flight number
     */
    fun flightNumber(flightNumber: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                flightNumber,
                MAX_FLIGHT_NUMBER_LENGTH,
                "flight number"
        )
        map["leg.flightNumber"] = flightNumber
        return this
    }

    /**
     * Setter for the leg class
     * @param legClass The leg class
     */
    fun legClass(legClass: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                legClass,
                MAX_CLASS_LENGTH,
                "leg class"
        )
        map["leg.class"] = legClass
        return this
    }

    /**
     * Setter for the originating airport code
     * @param originatingAirportCode The originating airport code
     */
    fun originatingAirportCode(originatingAirportCode: String): LegDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(
                originatingAirportCode,
                MAX_ORIGINATING_AIRPORT_CODE_LENGTH,
                "originating airport code"
        )
        map["leg.originatingAirportCode"] = originatingAirportCode
        return this
    }

    /**
     * Setter for the stopover code
     * @param stopoverCode The [StopoverCode]
     */
    fun stopoverCode(stopoverCode: StopoverCode): LegDetailsBuilder {
        map["leg.stopoverCode"] = stopoverCode.toCode()
        return this
    }

    /**
     * Setter for the tax
     * @param tax The tax
     */
    fun tax(tax: BigDecimal): LegDetailsBuilder {
        // Same plain-string rule with a limit of 9: 12345.678 is exactly nine characters, and one
        // more digit would exceed it.
        val taxString = tax.toPlainString()
        ParametersValidationUtils.assertValidMaxLength(
                taxString,
                MAX_TAX_LENGTH,
                "tax"
        )
        map["leg.tax"] = taxString
        return this
    }

    /**
     * Returns the builder's own map, not a copy, so setter calls made after build still change it.
     */
    fun build(): Map<String, String> {
        return map
    }

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        /**
         * Maximum lengths of the stored text for each field, in characters. For fare, fee and tax
         * the count covers the whole plain string, sign and decimal point included.
         */
        private const val MAX_CARRIER_CODE_LENGTH = 2
        private const val MAX_CLASS_LENGTH = 2
        private const val MAX_COUPON_NUMBER_LENGTH = 1
        private const val MAX_CONJUNCTION_TICKET_LENGTH = 14
        private const val MAX_DESTINATION_LENGTH = 5
        private const val MAX_ENDORSEMENTS_RESTRICTIONS_LENGTH = 20
        private const val MAX_EXCHANGE_TICKET_LENGTH = 15
        private const val MAX_FARE_BASIS_LENGTH = 6
        private const val MAX_FEE_LENGTH = 12
        private const val MAX_FARE_LENGTH = 15
        private const val MAX_FLIGHT_NUMBER_LENGTH = 6
        private const val MAX_ORIGINATING_AIRPORT_CODE_LENGTH = 5
        private const val MAX_TAX_LENGTH = 9
    }
}
