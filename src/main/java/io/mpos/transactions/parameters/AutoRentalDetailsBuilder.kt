package io.mpos.transactions.parameters

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.SpecialProgramCode
import io.mpos.transactions.TimePeriod
import io.mpos.transactions.parameters.validation.ParametersValidationUtils
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Use this class to build parameters datastructure for the rent
 * car (AutoRental) special card scheme required fields: duration.
 * The constructor is required; all other methods are optional.
 * Each method populates a single value into the data structure and
 * returns this object to allow chaining.
 */
class AutoRentalDetailsBuilder
/**
 * Constructor for this builder.
 *
 * @param duration duration of the rental.
 */
constructor(duration: String) {

    // Every setter writes one key prefixed "autoRental." here, except promotion(), which uses
    // "promotion.". Calling a setter again replaces its earlier value. Fields whose setter never
    // ran are absent, apart from the duration.
    private val map = HashMap<String, String>()

    // Blank means empty or whitespace-only. It is rejected with PARAMETER_INVALID before the
    // format check, so that case gets its own message.
    init {
        if (duration.isBlank()) {
            throw MposRuntimeException(DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "duration must not be blank")
            )
        }

        ParametersValidationUtils.assertValidDuration(duration)
        map["autoRental.duration"] = duration
    }

    /**
     * Sets the state in which the car pick-up last took place.
     *
     * @param pickUpState pick up state.
     * @return this builder.
     */
    fun pickUpState(pickUpState: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(pickUpState, MAX_PICK_UP_STATE_LENGTH, "pick up state")
        map["autoRental.pickUpState"] = pickUpState
        return this
    }

    /**
     * Sets the time of pick-up.
     *
     * @param pickUpTime pick up time.
     * @return this builder.
     */
    fun pickUpTime(pickUpTime: Date): AutoRentalDetailsBuilder {
        // A fresh formatter is made per call because SimpleDateFormat isn't thread-safe. It uses
        // the JVM default time zone, and Locale.US keeps the digits ASCII. The format is 24-hour
        // with no separators, so 2:05:09 PM becomes "140509".
        map["autoRental.pickUpTime"] = SimpleDateFormat(PICK_UP_TIME_FORMAT, Locale.US).format(pickUpTime)
        return this
    }

    /**
     * Sets program code (for frequent rental).
     *
     * @param programCode program code (for frequent rental).
     * @return this builder.
     */
    fun programCode(programCode: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(programCode, MAX_PROGRAM_CODE_LENGTH, "program code")
        map["autoRental.programCode"] = programCode
        return this
    }

    /**
     * Sets promotion details.
     *
     * @param promotion promotion details.
     * @return this builder.
     */
    fun promotion(promotion: PromotionDetailsBuilder?): AutoRentalDetailsBuilder {
        // A null builder, a null build result or null metadata all leave this builder unchanged
        // instead of failing.
        if (promotion != null) {
            val parameters = promotion.build()
            if (parameters != null) {
                // This local shadows the field, which is why the loop writes through this.map.
                val map = parameters.metadata
                if (map != null) {
                    // Each promotion key is copied under a "promotion." prefix, so it cannot clash
                    // with the "autoRental." keys. Calling this twice merges the two: equal keys
                    // take the later value and the other keys stay.
                    for ((key, value) in map) {
                        this.map["promotion.$key"] = value
                    }
                }
            }
        }
        return this
    }

    /**
     * Sets the rate per mile or kilometer.
     *
     * @param ratePerMile rate per mile or kilometer.
     * @return this builder.
     */
    fun ratePerMile(ratePerMile: BigDecimal): AutoRentalDetailsBuilder {
        // toPlainString avoids exponent notation and keeps the scale: 1E+3 becomes "1000" and
        // 12.50 stays "12.50". The text that is validated is exactly the text that is stored.
        val value = ratePerMile.toPlainString()
        // Rate per mile allows up to 25 characters, more than the 12 allowed for the other cost
        // amounts.
        ParametersValidationUtils.assertValidCostAmount(value, "rate per mile", MAX_RATE_PER_MILE_LENGTH)
        map["autoRental.ratePerMile"] = value
        return this
    }

    /**
     * Sets the regular mileage cost.
     *
     * @param regularMileageCost regular mileage cost.
     * @return this builder.
     */
    fun regularMileageCost(regularMileageCost: BigDecimal): AutoRentalDetailsBuilder {
        // Same plain-string rule as ratePerMile, with a limit of MAX_AMOUNT_LENGTH (12).
        val value = regularMileageCost.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(value, "regular mileage cost", MAX_AMOUNT_LENGTH)
        map["autoRental.regularMileageCost"] = value
        return this
    }

    /**
     * Sets the address of the car rental location.
     *
     * @param rentalAddress rental address.
     * @return this builder.
     */
    fun rentalAddress(rentalAddress: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(rentalAddress, MAX_RENTAL_ADDRESS_LENGTH, "rental address")
        map["autoRental.rentalAddress"] = rentalAddress
        return this
    }

    /**
     * Sets the rental location ID.
     *
     * @param rentalLocationID rental location ID.
     * @return this builder.
     */
    fun rentalLocationID(rentalLocationID: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(rentalLocationID, MAX_LOCATION_ID_LENGTH, "rental location ID")
        map["autoRental.rentalLocationID"] = rentalLocationID
        return this
    }

    /**
     * Sets the renter name.
     *
     * @param renterName renter name.
     * @return this builder.
     */
    fun renterName(renterName: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(renterName, MAX_RENTER_NAME_LENGTH, "renter name")
        map["autoRental.renterName"] = renterName
        return this
    }

    /**
     * Sets the return city.
     *
     * @param returnCity return city.
     * @return this builder.
     */
    fun returnCity(returnCity: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(returnCity, MAX_RETURN_CITY_LENGTH, "return city")
        map["autoRental.returnCity"] = returnCity
        return this
    }

    /**
     * Sets the country to which the car was returned.
     *
     * @param returnCountry return country.
     * @return this builder.
     */
    fun returnCountry(returnCountry: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(returnCountry, MAX_RETURN_COUNTRY_LENGTH, "return country")
        map["autoRental.returnCountry"] = returnCountry
        return this
    }

    /**
     * Sets the date on which the car was returned.
     *
     * @param returnDate return date.
     * @return this builder.
     */
    fun returnDate(returnDate: Date): AutoRentalDetailsBuilder {
        // Month, day and four-digit year with no separators, always 8 characters, in the JVM
        // default time zone.
        map["autoRental.returnDate"] = SimpleDateFormat("MMddyyyy", Locale.US).format(returnDate)
        return this
    }

    /**
     * Sets the car return location name.
     *
     * @param returnLocation return location.
     * @return this builder.
     */
    fun returnLocation(returnLocation: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(returnLocation, MAX_RETURN_LOCATION_LENGTH, "return location")
        map["autoRental.returnLocation"] = returnLocation
        return this
    }

    /**
     * Sets the return location ID.
     *
     * @param returnLocationID return location ID.
     * @return this builder.
     */
    fun returnLocationID(returnLocationID: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(returnLocationID, MAX_LOCATION_ID_LENGTH, "return location ID")
        map["autoRental.returnLocationID"] = returnLocationID
        return this
    }

    /**
     * Sets the state to which the car was returned.
     *
     * @param returnState return state.
     * @return this builder.
     */
    fun returnState(returnState: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(returnState, MAX_STATE_LENGTH, "return state")
        map["autoRental.returnState"] = returnState
        return this
    }

    /**
     * Sets the special program code.
     *
     * @param specialProgramCode special program code.
     * @return this builder.
     */
    fun specialProgramCode(specialProgramCode: SpecialProgramCode): AutoRentalDetailsBuilder {
        // Sent as the code "0", "1" or "2", mapped by toCode below.
        map["autoRental.specialProgramCode"] = toCode(specialProgramCode)
        return this
    }

    /**
     * Sets the total amount of tax collected on the transaction.
     *
     * @param taxAmount tax amount.
     * @return this builder.
     */
    fun taxAmount(taxAmount: BigDecimal): AutoRentalDetailsBuilder {
        // Same plain-string rule as ratePerMile, with a limit of 12 characters.
        val value = taxAmount.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(value, "tax amount", MAX_AMOUNT_LENGTH)
        map["autoRental.taxAmount"] = value
        return this
    }

    /**
     * A flag indicating whether the national tax was included with the transaction amount.
     *
     * @param taxIndicator tax indicator.
     * @return this builder.
     */
    fun taxIndicator(taxIndicator: Boolean): AutoRentalDetailsBuilder {
        // Sent as the text "true" or "false".
        map["autoRental.taxIndicator"] = taxIndicator.toString()
        return this
    }

    /**
     * Sets the national tax rate.
     *
     * @param taxRate tax rate.
     * @return this builder.
     */
    fun taxRate(taxRate: BigDecimal): AutoRentalDetailsBuilder {
        // Tax rate is only length-checked, up to 6 characters of plain text (for example "8.25" is
        // 4). It is not validated as a cost amount.
        val value = taxRate.toPlainString()
        ParametersValidationUtils.assertValidMaxLength(value, MAX_TAX_RATE_LENGTH, "tax rate")
        map["autoRental.taxRate"] = value
        return this
    }

    /**
     * Sets the tax status indicator.
     *
     * @param taxStatusIndicator tax status indicator.
     * @return this builder.
     */
    fun taxStatusIndicator(taxStatusIndicator: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(taxStatusIndicator, MAX_TAX_STATUS_INDICATOR_LENGTH, "tax status indicator")
        map["autoRental.taxStatusIndicator"] = taxStatusIndicator
        return this
    }

    /**
     * Provide an indicator which breaks up the tax summaries into predefined tax types.
     *
     * @param taxSummary tax summary.
     * @return this builder.
     */
    fun taxSummary(taxSummary: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(taxSummary, 12, "tax summary")
        map["autoRental.taxSummary"] = taxSummary
        return this
    }

    /**
     * Sets the description of the tax type collected.
     *
     * @param taxType tax type.
     * @return this builder.
     */
    fun taxType(taxType: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(taxType, MAX_TAX_TYPE_LENGTH, "tax type")
        map["autoRental.taxType"] = taxType
        return this
    }

    /**
     * Sets time period.
     *
     * @param timePeriod time period.
     * @return this builder.
     */
    fun timePeriod(timePeriod: TimePeriod): AutoRentalDetailsBuilder {
        // Sent as "Daily", "Weekly" or "Monthly", mapped by toCode below.
        map["autoRental.timePeriod"] = toCode(timePeriod)
        return this
    }

    /**
     * Sets the towing charge.
     *
     * @param towingCharge towing charge.
     * @return this builder.
     */
    fun towingCharge(towingCharge: BigDecimal): AutoRentalDetailsBuilder {
        // Same plain-string rule as ratePerMile, with a limit of 12 characters.
        val value = towingCharge.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(value, "towing charge", MAX_AMOUNT_LENGTH)
        map["autoRental.towingCharge"] = value
        return this
    }

    /**
     * Sets the vehicle identification number.
     *
     * @param vehicleIdentificationNumber vehicle id number.
     * @return this builder.
     */
    fun vehicleIdentificationNumber(vehicleIdentificationNumber: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(vehicleIdentificationNumber, MAX_VIN_LENGTH, "vehicle identification number")
        map["autoRental.vehicleIdentificationNumber"] = vehicleIdentificationNumber
        return this
    }

    /**
     * Sets the vehicle insurance indicator.
     *
     * @param vehicleInsuranceIndicator insurance indicator.
     * @return this builder.
     */
    fun vehicleInsuranceIndicator(vehicleInsuranceIndicator: Boolean): AutoRentalDetailsBuilder {
        // Sent as the text "true" or "false".
        map["autoRental.vehicleInsuranceIndicator"] = vehicleInsuranceIndicator.toString()
        return this
    }

    /**
     * Sets the vehicle make (optional).
     *
     * @param vehicleMake vehicle make.
     * @return this builder.
     */
    fun vehicleMake(vehicleMake: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(vehicleMake, MAX_VEHICLE_MAKE_MODEL_LENGTH, "vehicle make")
        map["autoRental.vehicleMake"] = vehicleMake
        return this
    }

    /**
     * Sets the vehicle model (optional).
     *
     * @param vehicleModel vehicle model.
     * @return this builder.
     */
    fun vehicleModel(vehicleModel: String): AutoRentalDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(vehicleModel, MAX_VEHICLE_MAKE_MODEL_LENGTH, "vehicle model")
        map["autoRental.vehicleModel"] = vehicleModel
        return this
    }

    /**
     * Sets the weekly rental rate.
     *
     * @param weeklyRentalRate weekly rental rate.
     * @return this builder.
     */
    fun weeklyRentalRate(weeklyRentalRate: BigDecimal): AutoRentalDetailsBuilder {
        // Same plain-string rule as ratePerMile, with a limit of 12 characters.
        val value = weeklyRentalRate.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(value, "weekly rental rate", MAX_AMOUNT_LENGTH)
        map["autoRental.weeklyRentalRate"] = value
        return this
    }

    /**
     * Returns the finished AutoRentalDetailsParameters object to use in TransactionParameters.
     */
    fun build(): AutoRentalDetailsParameters {
        // The result always contains the duration, because the constructor throws without a valid
        // one.
        return AutoRentalDetailsParameters(map)
    }

    companion object {
        /**
         * This is public so callers can format or parse a pick-up time with the same six-character
         * 24-hour pattern.
         */
        const val PICK_UP_TIME_FORMAT = "HHmmss"

        /**
         * Limits apply to the text as stored. For the BigDecimal setters, that text is the
         * toPlainString output.
         */
        private const val MAX_PROGRAM_CODE_LENGTH = 2
        private const val MAX_LOCATION_ID_LENGTH = 10
        private const val MAX_RENTAL_ADDRESS_LENGTH = 26
        private const val MAX_RETURN_COUNTRY_LENGTH = 3
        private const val MAX_TAX_STATUS_INDICATOR_LENGTH = 1
        private const val MAX_PICK_UP_STATE_LENGTH = 2
        private const val MAX_STATE_LENGTH = 2
        private const val MAX_VIN_LENGTH = 20
        private const val MAX_VEHICLE_MAKE_MODEL_LENGTH = 10
        private const val MAX_RENTER_NAME_LENGTH = 20
        private const val MAX_RETURN_CITY_LENGTH = 18
        private const val MAX_RETURN_LOCATION_LENGTH = 38
        private const val MAX_AMOUNT_LENGTH = 12
        private const val MAX_TAX_RATE_LENGTH = 6
        private const val MAX_TAX_TYPE_LENGTH = 10
        private const val MAX_RATE_PER_MILE_LENGTH = 25
    }

}

/**
 * This when is exhaustive over the enum, so a new SpecialProgramCode constant stops compilation
 * until it is given a code here.
 */
private fun toCode(specialProgramCode: SpecialProgramCode): String {
    return when (specialProgramCode) {
        SpecialProgramCode.NONE -> "0"
        SpecialProgramCode.FREQUENT_RENTER -> "1"
        SpecialProgramCode.NO_SHOW -> "2"
    }
}

/**
 * This when is exhaustive over the enum, so a new TimePeriod constant stops compilation until it
 * is given a text here.
 */
private fun toCode(timePeriod: TimePeriod): String {
    return when (timePeriod) {
        TimePeriod.DAILY -> "Daily"
        TimePeriod.WEEKLY -> "Weekly"
        TimePeriod.MONTHLY -> "Monthly"
    }
}
