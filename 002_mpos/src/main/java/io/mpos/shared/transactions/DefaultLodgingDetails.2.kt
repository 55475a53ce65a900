package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails
import java.math.BigDecimal

/**
 * A mutable LodgingDetails whose core fields are constructor parameters and whose extra charge and
 * agency fields start as null. Every field except duration is nullable, and null means "not
 * provided".
 */
data class DefaultLodgingDetails(
        override var duration: Int,
        override var checkInDate: String?,
        override var checkOutDate: String?,
        override var dailyRoomRate1: BigDecimal?,
        override var dailyRoomRate2: BigDecimal?,
        override var dailyRoomRate3: BigDecimal?,
        override var roomNights1: Int?,
        override var roomNights2: Int?,
        override var roomNights3: Int?,
        override var guestSmokingPreference: String?,
        override var numberOfRoomsBooked: Int?,
        override var numberOfGuests: Int?,
        override var roomBedType: String?,
        override var roomTaxElements: String?,
        override var roomRateType: String?,
        override var guestName: String?,
        override var customerServicePhoneNumber: String?,
        override var corporateClientCode: String?,
        override var promotionalCode: String?,
        override var additionalCoupon: String?,
        override var roomLocation: String?,
        override var specialProgramCode: String?,
        override var tax: BigDecimal?,
        override var prepaidCost: BigDecimal?,
        override var foodAndBeverageCost: BigDecimal?,
        override var roomTax: BigDecimal?,
        override var adjustmentAmount: BigDecimal?,
        override var phoneCost: BigDecimal?,
        override var restaurantCost: BigDecimal?,
        override var roomServiceCost: BigDecimal?,
        override var miniBarCost: BigDecimal?,
        override var laundryCost: BigDecimal?,
        override var miscellaneousCost: BigDecimal?,
        override var giftShopCost: BigDecimal?,
        override var movieCost: BigDecimal?
) : LodgingDetails {

    // Properties declared in the body are not constructor parameters. The data class equals,
    // hashCode, toString and copy ignore them, so copy() returns an instance with all of these set
    // to null.
    override var healthClubCost: BigDecimal? = null

    override var valetParkingCost: BigDecimal? = null

    override var cashDisbursementCost: BigDecimal? = null

    override var nonRoomCost: BigDecimal? = null

    override var businessCenterCost: BigDecimal? = null

    override var loungeBarCost: BigDecimal? = null

    override var transportationCost: BigDecimal? = null

    override var gratuityCost: BigDecimal? = null

    override var conferenceRoomCost: BigDecimal? = null

    override var audioVisualCost: BigDecimal? = null

    override var banquetCost: BigDecimal? = null

    override var internetAccessCost: BigDecimal? = null

    override var earlyCheckOutCost: BigDecimal? = null

    override var nonRoomTax: BigDecimal? = null

    override var travelAgencyCode: String? = null

    override var travelAgencyName: String? = null

    // Returns true only when duration is 0 and every nullable field is null.
    fun isLodgingDetailsEmpty(): Boolean {
        // A duration of 0 is the only value that allows "empty". Any other value, negative
        // included, makes the details non-empty whatever the other fields hold.
        if (this.duration == 0) {
            // This list has to name every nullable property, constructor and body alike. A
            // property added to the class but left out here would be ignored by the emptiness
            // check.
            val fields = listOf(
                    checkInDate,
                    checkOutDate,
                    dailyRoomRate1,
                    dailyRoomRate2,
                    dailyRoomRate3,
                    roomNights1,
                    roomNights2,
                    roomNights3,
                    guestSmokingPreference,
                    numberOfRoomsBooked,
                    numberOfGuests,
                    roomBedType,
                    roomTaxElements,
                    roomRateType,
                    guestName,
                    customerServicePhoneNumber,
                    corporateClientCode,
                    promotionalCode,
                    additionalCoupon,
                    roomLocation,
                    specialProgramCode,
                    tax,
                    prepaidCost,
                    foodAndBeverageCost,
                    roomTax,
                    adjustmentAmount,
                    phoneCost,
                    restaurantCost,
                    roomServiceCost,
                    miniBarCost,
                    laundryCost,
                    miscellaneousCost,
                    giftShopCost,
                    movieCost,
                    healthClubCost,
                    valetParkingCost,
                    cashDisbursementCost,
                    nonRoomCost,
                    businessCenterCost,
                    loungeBarCost,
                    transportationCost,
                    gratuityCost,
                    conferenceRoomCost,
                    audioVisualCost,
                    banquetCost,
                    internetAccessCost,
                    earlyCheckOutCost,
                    nonRoomTax,
                    travelAgencyCode,
                    travelAgencyName
            )
            // Only null counts as unset. A blank string or a BigDecimal of zero makes the details
            // non-empty. For example, duration 0 with tax = 0.00 returns false.
            return fields.all { it == null }
        } else {
            return false
        }
    }

    // Non-null values from the source overwrite this instance in place. Null values leave the
    // current value untouched, so a merge can set fields but never clear them. The order of
    // assignments has no effect because each field is independent.
    fun mergeWithLodgingDetails(lodgingDetails: LodgingDetails?) {
        // A null source leaves this instance entirely unchanged, duration included.
        if (lodgingDetails == null) {
            return
        }

        lodgingDetails.checkInDate?.let {
            this.checkInDate = it
        }
        lodgingDetails.checkOutDate?.let {
            this.checkOutDate = it
        }
        // duration is a non-null Int, so it is copied on every merge, even when it is 0. A source
        // with duration 0 therefore resets it, and isLodgingDetailsEmpty can then depend only on
        // the other fields.
        this.duration = lodgingDetails.duration
        lodgingDetails.dailyRoomRate1?.let {
            this.dailyRoomRate1 = it
        }
        lodgingDetails.dailyRoomRate2?.let {
            this.dailyRoomRate2 = it
        }
        lodgingDetails.dailyRoomRate3?.let {
            this.dailyRoomRate3 = it
        }
        lodgingDetails.roomNights1?.let {
            this.roomNights1 = it
        }
        lodgingDetails.roomNights2?.let {
            this.roomNights2 = it
        }
        lodgingDetails.roomNights3?.let {
            this.roomNights3 = it
        }
        lodgingDetails.guestSmokingPreference?.let {
            this.guestSmokingPreference = it
        }
        lodgingDetails.numberOfRoomsBooked?.let {
            this.numberOfRoomsBooked = it
        }
        lodgingDetails.numberOfGuests?.let {
            this.numberOfGuests = it
        }
        lodgingDetails.roomBedType?.let {
            this.roomBedType = it
        }
        lodgingDetails.roomTaxElements?.let {
            this.roomTaxElements = it
        }
        lodgingDetails.roomRateType?.let {
            this.roomRateType = it
        }
        lodgingDetails.guestName?.let {
            this.guestName = it
        }
        lodgingDetails.customerServicePhoneNumber?.let {
            this.customerServicePhoneNumber = it
        }
        lodgingDetails.corporateClientCode?.let {
            this.corporateClientCode = it
        }
        lodgingDetails.promotionalCode?.let {
            this.promotionalCode = it
        }
        lodgingDetails.additionalCoupon?.let {
            this.additionalCoupon = it
        }
        lodgingDetails.roomLocation?.let {
            this.roomLocation = it
        }
        lodgingDetails.specialProgramCode?.let {
            this.specialProgramCode = it
        }
        lodgingDetails.tax?.let {
            this.tax = it
        }
        lodgingDetails.prepaidCost?.let {
            this.prepaidCost = it
        }
        lodgingDetails.foodAndBeverageCost?.let {
            this.foodAndBeverageCost = it
        }
        lodgingDetails.roomTax?.let {
            this.roomTax = it
        }
        lodgingDetails.adjustmentAmount?.let {
            this.adjustmentAmount = it
        }
        lodgingDetails.phoneCost?.let {
            this.phoneCost = it
        }
        lodgingDetails.restaurantCost?.let {
            this.restaurantCost = it
        }
        lodgingDetails.roomServiceCost?.let {
            this.roomServiceCost = it
        }
        lodgingDetails.miniBarCost?.let {
            this.miniBarCost = it
        }
        lodgingDetails.laundryCost?.let {
            this.laundryCost = it
        }
        lodgingDetails.miscellaneousCost?.let {
            this.miscellaneousCost = it
        }
        lodgingDetails.giftShopCost?.let {
            this.giftShopCost = it
        }
        lodgingDetails.movieCost?.let {
            this.movieCost = it
        }
        lodgingDetails.healthClubCost?.let {
            this.healthClubCost = it
        }
        lodgingDetails.valetParkingCost?.let {
            this.valetParkingCost = it
        }
        lodgingDetails.cashDisbursementCost?.let {
            this.cashDisbursementCost = it
        }
        lodgingDetails.nonRoomCost?.let {
            this.nonRoomCost = it
        }
        lodgingDetails.businessCenterCost?.let {
            this.businessCenterCost = it
        }
        lodgingDetails.loungeBarCost?.let {
            this.loungeBarCost = it
        }
        lodgingDetails.transportationCost?.let {
            this.transportationCost = it
        }
        lodgingDetails.gratuityCost?.let {
            this.gratuityCost = it
        }
        lodgingDetails.conferenceRoomCost?.let {
            this.conferenceRoomCost = it
        }
        lodgingDetails.audioVisualCost?.let {
            this.audioVisualCost = it
        }
        lodgingDetails.banquetCost?.let {
            this.banquetCost = it
        }
        lodgingDetails.internetAccessCost?.let {
            this.internetAccessCost = it
        }
        lodgingDetails.earlyCheckOutCost?.let {
            this.earlyCheckOutCost = it
        }
        lodgingDetails.nonRoomTax?.let {
            this.nonRoomTax = it
        }
        lodgingDetails.travelAgencyCode?.let {
            this.travelAgencyCode = it
        }
        // Any new property also needs a null-guarded copy here; otherwise merging silently drops
        // it.
        lodgingDetails.travelAgencyName?.let {
            this.travelAgencyName = it
        }
    }

}
