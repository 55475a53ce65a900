package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails
import java.math.BigDecimal

/**
 * Every property is private, yet as a data class it still gets equals, hashCode, toString and copy
 * over all of them. Two instances are equal only when every field matches, and BigDecimal equality
 * also compares scale, so 10.0 and 10.00 differ. toString prints every field, including guestName
 * and customerServicePhoneNumber. duration is the only field that is required; all the others
 * accept null.
 */
data class DefaultLodgingDetails(
    private val duration: Int,
    private val checkInDate: String?,
    private val checkOutDate: String?,
    private val dailyRoomRate1: BigDecimal?,
    private val dailyRoomRate2: BigDecimal?,
    private val dailyRoomRate3: BigDecimal?,
    private val roomNights1: Int?,
    private val roomNights2: Int?,
    private val roomNights3: Int?,
    private val guestSmokingPreference: String?,
    private val numberOfRoomsBooked: Int?,
    private val numberOfGuests: Int?,
    private val roomBedType: String?,
    private val roomTaxElements: String?,
    private val roomRateType: String?,
    private val guestName: String?,
    private val customerServicePhoneNumber: String?,
    private val corporateClientCode: String?,
    private val promotionalCode: String?,
    private val additionalCoupon: String?,
    private val roomLocation: String?,
    private val specialProgramCode: String?,
    private val tax: BigDecimal?,
    private val prepaidCost: BigDecimal?,
    private val foodAndBeverageCost: BigDecimal?,
    private val roomTax: BigDecimal?,
    private val adjustmentAmount: BigDecimal?,
    private val phoneCost: BigDecimal?,
    private val restaurantCost: BigDecimal?,
    private val roomServiceCost: BigDecimal?,
    private val miniBarCost: BigDecimal?,
    private val laundryCost: BigDecimal?,
    private val miscellaneousCost: BigDecimal?,
    private val giftShopCost: BigDecimal?,
    private val movieCost: BigDecimal?,
    private val healthClubCost: BigDecimal?,
    private val valetParkingCost: BigDecimal?,
    private val cashDisbursementCost: BigDecimal?,
    private val nonRoomCost: BigDecimal?,
    private val businessCenterCost: BigDecimal?,
    private val loungeBarCost: BigDecimal?,
    private val transportationCost: BigDecimal?,
    private val gratuityCost: BigDecimal?,
    private val conferenceRoomCost: BigDecimal?,
    private val audioVisualCost: BigDecimal?,
    private val banquetCost: BigDecimal?,
    private val internetAccessCost: BigDecimal?,
    private val earlyCheckOutCost: BigDecimal?,
    private val nonRoomTax: BigDecimal?,
    private val travelAgencyCode: String?,
    private val travelAgencyName: String?
) : LodgingDetails
