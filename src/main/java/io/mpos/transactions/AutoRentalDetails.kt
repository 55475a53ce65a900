package io.mpos.transactions

import java.math.BigDecimal
import java.util.Date

/**
 * Car rental data of a transaction.
 */
data class AutoRentalDetails(
    val duration: String,
    val pickUpState: String?,
    val pickUpTime: Date?,
    val promotion: PromotionDetails?,
    val programCode: String?,
    val ratePerMile: BigDecimal?,
    val regularMileageCost: BigDecimal?,
    val rentalAddress: String?,
    val rentalLocationID: String?,
    val renterName: String?,
    val returnCity: String?,
    val returnCountry: String?,
    val returnDate: Date?,
    val returnLocation: String?,
    val returnLocationID: String?,
    val returnState: String?,
    val specialProgramCode: SpecialProgramCode?,
    val taxAmount: BigDecimal?,
    val taxIndicator: Boolean?,
    val taxRate: BigDecimal?,
    val taxStatusIndicator: String?,
    val taxSummary: String?,
    val taxType: String?,
    val timePeriod: TimePeriod?,
    val towingCharge: BigDecimal?,
    val vehicleIdentificationNumber: String?,
    val vehicleInsuranceIndicator: Boolean?,
    val vehicleMake: String?,
    val vehicleModel: String?,
    val weeklyRentalRate: BigDecimal?
)
