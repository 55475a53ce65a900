/*
 * Holds the auto rental details of a transaction as mutable state in which only the rental
 * duration is required. Details from another instance are folded in by mergeWithAutoRentalDetails.
 * isAutoRentalDetailsEmpty tells whether anything meaningful is set, and toApiAutoRentalDetails
 * copies the state into the AutoRentalDetails type. The usual order is to build or merge first and
 * then check or convert, since both the check and the conversion read the current property values.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.AutoRentalDetails
import io.mpos.transactions.SpecialProgramCode
import io.mpos.transactions.TimePeriod
import java.math.BigDecimal
import java.util.Date

data class DefaultAutoRentalDetails @JvmOverloads constructor(
    var duration: String,
    var pickUpState: String? = null,
    var pickUpTime: Date? = null,
    var promotion: DefaultPromotionDetails? = null,
    var programCode: String? = null,
    var ratePerMile: BigDecimal? = null,
    var regularMileageCost: BigDecimal? = null,
    var rentalAddress: String? = null,
    var rentalLocationID: String? = null,
    var renterName: String? = null,
    var returnCity: String? = null,
    var returnCountry: String? = null,
    var returnDate: Date? = null,
    var returnLocation: String? = null,
    var returnLocationID: String? = null,
    var returnState: String? = null,
    var specialProgramCode: SpecialProgramCode? = null,
    var taxAmount: BigDecimal? = null,
    var taxIndicator: Boolean? = null,
    var taxRate: BigDecimal? = null,
    var taxStatusIndicator: String? = null,
    var taxSummary: String? = null,
    var taxType: String? = null,
    var timePeriod: TimePeriod? = null,
    var towingCharge: BigDecimal? = null,
    var vehicleIdentificationNumber: String? = null,
    var vehicleInsuranceIndicator: Boolean? = null,
    var vehicleMake: String? = null,
    var vehicleModel: String? = null,
    var weeklyRentalRate: BigDecimal? = null
)
{
    // A blank duration counts as unset
    fun isAutoRentalDetailsEmpty(): Boolean {
        // promotion is tested on its own and every other property through a mixed list, where only
        // null counts as unset. A duration of "   " with everything else null gives true, while a
        // duration of "3 days" gives false. Empty strings in the other text fields, a false
        // Boolean or a zero BigDecimal all count as set, because only duration is blank-checked.
        return promotion == null && listOf(
            duration.takeIf { it.isNotBlank() },
            pickUpState,
            pickUpTime,
            programCode,
            ratePerMile,
            regularMileageCost,
            rentalAddress,
            rentalLocationID,
            renterName,
            returnCity,
            returnCountry,
            returnDate,
            returnLocation,
            returnLocationID,
            returnState,
            specialProgramCode,
            taxAmount,
            taxIndicator,
            taxRate,
            taxStatusIndicator,
            taxSummary,
            taxType,
            timePeriod,
            towingCharge,
            vehicleIdentificationNumber,
            vehicleInsuranceIndicator,
            vehicleMake,
            vehicleModel,
            weeklyRentalRate
        ).all { it == null }
    }

    // Duration is always taken over; other fields only when set in the given details
    fun mergeWithAutoRentalDetails(autoRentalDetails: DefaultAutoRentalDetails?): DefaultAutoRentalDetails {
        // A null argument leaves every property as it was, and the same instance is still
        // returned.
        autoRentalDetails?.let {
            // This runs with no blank check, so merging in details whose duration is "" replaces a
            // current "3 days" with "".
            duration = it.duration
            // Because of these null guards, a merge can set or replace a field but never clear it
            // back to null. Values such as false or BigDecimal.ZERO do overwrite, since only null
            // is skipped.
            if (it.pickUpState != null) {
                pickUpState = it.pickUpState
            }
            if (it.pickUpTime != null) {
                pickUpTime = it.pickUpTime
            }
            // The promotion object itself is assigned, so after the merge both instances refer to
            // the same DefaultPromotionDetails.
            if (it.promotion != null) {
                promotion = it.promotion
            }
            if (it.programCode != null) {
                programCode = it.programCode
            }
            if (it.ratePerMile != null) {
                ratePerMile = it.ratePerMile
            }
            if (it.regularMileageCost != null) {
                regularMileageCost = it.regularMileageCost
            }
            if (it.rentalAddress != null) {
                rentalAddress = it.rentalAddress
            }
            if (it.rentalLocationID != null) {
                rentalLocationID = it.rentalLocationID
            }
            if (it.renterName != null) {
                renterName = it.renterName
            }
            if (it.returnCity != null) {
                returnCity = it.returnCity
            }
            if (it.returnCountry != null) {
                returnCountry = it.returnCountry
            }
            if (it.returnDate != null) {
                returnDate = it.returnDate
            }
            if (it.returnLocation != null) {
                returnLocation = it.returnLocation
            }
            if (it.returnLocationID != null) {
                returnLocationID = it.returnLocationID
            }
            if (it.returnState != null) {
                returnState = it.returnState
            }
            if (it.specialProgramCode != null) {
                specialProgramCode = it.specialProgramCode
            }
            if (it.taxAmount != null) {
                taxAmount = it.taxAmount
            }
            // For these Boolean indicators, an incoming false replaces a current true, because the
            // guard checks for null and not for truth.
            if (it.taxIndicator != null) {
                taxIndicator = it.taxIndicator
            }
            if (it.taxRate != null) {
                taxRate = it.taxRate
            }
            if (it.taxStatusIndicator != null) {
                taxStatusIndicator = it.taxStatusIndicator
            }
            if (it.taxSummary != null) {
                taxSummary = it.taxSummary
            }
            if (it.taxType != null) {
                taxType = it.taxType
            }
            if (it.timePeriod != null) {
                timePeriod = it.timePeriod
            }
            if (it.towingCharge != null) {
                towingCharge = it.towingCharge
            }
            if (it.vehicleIdentificationNumber != null) {
                vehicleIdentificationNumber = it.vehicleIdentificationNumber
            }
            if (it.vehicleInsuranceIndicator != null) {
                vehicleInsuranceIndicator = it.vehicleInsuranceIndicator
            }
            if (it.vehicleMake != null) {
                vehicleMake = it.vehicleMake
            }
            if (it.vehicleModel != null) {
                vehicleModel = it.vehicleModel
            }
            if (it.weeklyRentalRate != null) {
                weeklyRentalRate = it.weeklyRentalRate
            }
        }
        // The receiver is returned rather than a copy, so any other holder of this instance sees
        // the merged values and calls can be chained.
        return this
    }

    /**
     * promotion is the only property that goes through a conversion, and a null promotion stays
     * null in the result. Every other value is passed by name to the matching AutoRentalDetails
     * parameter.
     */
    fun toApiAutoRentalDetails(): AutoRentalDetails {
        return AutoRentalDetails(
            duration = duration,
            pickUpState = pickUpState,
            pickUpTime = pickUpTime,
            promotion = promotion?.toApiPromotionDetails(),
            programCode = programCode,
            ratePerMile = ratePerMile,
            regularMileageCost = regularMileageCost,
            rentalAddress = rentalAddress,
            rentalLocationID = rentalLocationID,
            renterName = renterName,
            returnCity = returnCity,
            returnCountry = returnCountry,
            returnDate = returnDate,
            returnLocation = returnLocation,
            returnLocationID = returnLocationID,
            returnState = returnState,
            specialProgramCode = specialProgramCode,
            taxAmount = taxAmount,
            taxIndicator = taxIndicator,
            taxRate = taxRate,
            taxStatusIndicator = taxStatusIndicator,
            taxSummary = taxSummary,
            taxType = taxType,
            timePeriod = timePeriod,
            towingCharge = towingCharge,
            vehicleIdentificationNumber = vehicleIdentificationNumber,
            vehicleInsuranceIndicator = vehicleInsuranceIndicator,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            weeklyRentalRate = weeklyRentalRate
        )
    }
}
