package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails

import java.math.BigDecimal
import kotlin.jvm.JvmOverloads

// Lodging stay and cost details; optional values that are left out default to null.
data class DefaultLodgingDetails @JvmOverloads constructor(
        override val duration: Int,
        override val checkInDate: String? = null,
        override val checkOutDate: String? = null,
        override val dailyRoomRate1: BigDecimal? = null,
        override val dailyRoomRate2: BigDecimal? = null,
        override val dailyRoomRate3: BigDecimal? = null,
        override val roomNights1: Int? = null,
        override val roomNights2: Int? = null,
        override val roomNights3: Int? = null,
        override val guestSmokingPreference: String? = null,
        override val numberOfRoomsBooked: Int? = null,
        override val numberOfGuests: Int? = null,
        override val roomBedType: String? = null,
        override val roomTaxElements: String? = null,
        override val roomRateType: String? = null,
        override val guestName: String? = null,
        override val customerServicePhoneNumber: String? = null,
        override val corporateClientCode: String? = null,
        override val promotionalCode: String? = null,
        override val additionalCoupon: String? = null,
        override val roomLocation: String? = null,
        override val specialProgramCode: String? = null,
        override val tax: BigDecimal? = null,
        override val prepaidCost: BigDecimal? = null,
        override val foodAndBeverageCost: BigDecimal? = null,
        override val roomTax: BigDecimal? = null,
        override val adjustmentAmount: BigDecimal? = null,
        override val phoneCost: BigDecimal? = null,
        override val restaurantCost: BigDecimal? = null,
        override val roomServiceCost: BigDecimal? = null,
        override val miniBarCost: BigDecimal? = null,
        override val laundryCost: BigDecimal? = null,
        override val miscellaneousCost: BigDecimal? = null,
        override val giftShopCost: BigDecimal? = null,
        override val movieCost: BigDecimal? = null,
        override val healthClubCost: BigDecimal? = null,
        override val valetParkingCost: BigDecimal? = null,
        override val cashDisbursementCost: BigDecimal? = null,
        override val nonRoomCost: BigDecimal? = null
) : LodgingDetails {

}
