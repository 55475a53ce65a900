/*
 * Read-only lodging data of a transaction, exposed as Kotlin properties with no behaviour of its
 * own. Every property except duration is nullable, so a value that was not supplied reads as null
 * rather than as zero or an empty string. Costs and taxes are BigDecimal, while codes, names and
 * dates are plain strings.
 */
package io.mpos.transactions

import java.math.BigDecimal

/**
 * Lodging data of a transaction.
 */
interface LodgingDetails {
    /**
     * duration is the only non-nullable property, so every implementation must supply a number
     * even when no stay length is known.
     */
    val duration: Int
    /**
     * Check-in and check-out dates are strings, not Date, so their format is whatever the
     * implementation supplies; nothing here parses or checks them.
     */
    val checkInDate: String?
    val checkOutDate: String?
    val dailyRoomRate1: BigDecimal?
    val dailyRoomRate2: BigDecimal?
    val dailyRoomRate3: BigDecimal?
    val roomNights1: Int?
    val roomNights2: Int?
    val roomNights3: Int?
    val guestSmokingPreference: String?
    val numberOfRoomsBooked: Int?
    val numberOfGuests: Int?
    val roomBedType: String?
    val roomTaxElements: String?
    val roomRateType: String?
    val guestName: String?
    val customerServicePhoneNumber: String?
    val corporateClientCode: String?
    val promotionalCode: String?
    val additionalCoupon: String?
    val roomLocation: String?
    val specialProgramCode: String?
    val tax: BigDecimal?
    val prepaidCost: BigDecimal?
    val foodAndBeverageCost: BigDecimal?
    val roomTax: BigDecimal?
    val adjustmentAmount: BigDecimal?
    val phoneCost: BigDecimal?
    val restaurantCost: BigDecimal?
    val roomServiceCost: BigDecimal?
    val miniBarCost: BigDecimal?
    val laundryCost: BigDecimal?
    val miscellaneousCost: BigDecimal?
    val giftShopCost: BigDecimal?
    val movieCost: BigDecimal?
    val healthClubCost: BigDecimal?
    val valetParkingCost: BigDecimal?
    val cashDisbursementCost: BigDecimal?
    val nonRoomCost: BigDecimal?
    val businessCenterCost: BigDecimal?
    val loungeBarCost: BigDecimal?
    val transportationCost: BigDecimal?
    val gratuityCost: BigDecimal?
    val conferenceRoomCost: BigDecimal?
    val audioVisualCost: BigDecimal?
    val banquetCost: BigDecimal?
    val internetAccessCost: BigDecimal?
    val earlyCheckOutCost: BigDecimal?
    val nonRoomTax: BigDecimal?
    val travelAgencyCode: String?
    val travelAgencyName: String?
}
