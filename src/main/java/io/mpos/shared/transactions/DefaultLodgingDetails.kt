/*
 * Models the lodging part of a transaction as one mutable object. Every property comes from the
 * LodgingDetails interface, and duration is the one non-nullable Int. isLodgingDetailsEmpty reads
 * those properties to decide whether any lodging data was supplied. mergeWithLodgingDetails writes
 * into them in place from another LodgingDetails, and equals compares them one at a time. Because
 * a merge changes the receiver, any later emptiness check or equality test sees the merged values
 * rather than the ones given at construction.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails
import java.math.BigDecimal

/**
 * A mutable LodgingDetails. Lodging stay and cost details; optional values that are left out
 * default to null. Every field except duration is nullable, and null means "not provided".
 *
 * As a data class it gets hashCode, toString and copy over all fields, and equals below compares
 * all of them. Two instances are equal only when every field matches, and BigDecimal equality
 * also compares scale, so 10.0 and 10.00 differ. toString prints every field, including guestName
 * and customerServicePhoneNumber. duration is the only field that is required; all the others
 * accept null.
 */
data class DefaultLodgingDetails @JvmOverloads constructor(
        /**
         * This is the only non-null field.
         */
        override var duration: Int,
        override var checkInDate: String? = null,
        override var checkOutDate: String? = null,
        override var dailyRoomRate1: BigDecimal? = null,
        override var dailyRoomRate2: BigDecimal? = null,
        override var dailyRoomRate3: BigDecimal? = null,
        override var roomNights1: Int? = null,
        override var roomNights2: Int? = null,
        override var roomNights3: Int? = null,
        override var guestSmokingPreference: String? = null,
        override var numberOfRoomsBooked: Int? = null,
        override var numberOfGuests: Int? = null,
        override var roomBedType: String? = null,
        override var roomTaxElements: String? = null,
        override var roomRateType: String? = null,
        override var guestName: String? = null,
        override var customerServicePhoneNumber: String? = null,
        override var corporateClientCode: String? = null,
        override var promotionalCode: String? = null,
        override var additionalCoupon: String? = null,
        override var roomLocation: String? = null,
        override var specialProgramCode: String? = null,
        override var tax: BigDecimal? = null,
        override var prepaidCost: BigDecimal? = null,
        override var foodAndBeverageCost: BigDecimal? = null,
        override var roomTax: BigDecimal? = null,
        override var adjustmentAmount: BigDecimal? = null,
        override var phoneCost: BigDecimal? = null,
        override var restaurantCost: BigDecimal? = null,
        override var roomServiceCost: BigDecimal? = null,
        override var miniBarCost: BigDecimal? = null,
        override var laundryCost: BigDecimal? = null,
        override var miscellaneousCost: BigDecimal? = null,
        override var giftShopCost: BigDecimal? = null,
        override var movieCost: BigDecimal? = null,
        override var healthClubCost: BigDecimal? = null,
        override var valetParkingCost: BigDecimal? = null,
        override var cashDisbursementCost: BigDecimal? = null,
        override var nonRoomCost: BigDecimal? = null,
        override var businessCenterCost: BigDecimal? = null,
        override var loungeBarCost: BigDecimal? = null,
        override var transportationCost: BigDecimal? = null,
        override var gratuityCost: BigDecimal? = null,
        override var conferenceRoomCost: BigDecimal? = null,
        override var audioVisualCost: BigDecimal? = null,
        override var banquetCost: BigDecimal? = null,
        override var internetAccessCost: BigDecimal? = null,
        override var earlyCheckOutCost: BigDecimal? = null,
        override var nonRoomTax: BigDecimal? = null,
        override var travelAgencyCode: String? = null,
        override var travelAgencyName: String? = null
): LodgingDetails {

    // Returns true only when duration is 0 and every nullable property is null. A zero still
    // counts as present, because the test is against null and not against zero: tax set to
    // BigDecimal.ZERO, or numberOfGuests set to 0, makes the result false.
    fun isLodgingDetailsEmpty(): Boolean {
        // duration is tested first because it can never be null, so 0 is the only value that lets
        // the check go on. Any other value, including a negative one, returns false at once, and
        // the list below is never built.
        if (this.duration == 0) {
            // This list has to name every nullable property. A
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
            // all is true only when no element is non-null. For example, duration 0 with only tax
            // set to 12.50 yields false, while duration 0 with everything null yields true.
            return fields.all { it == null }
        } else {
            // Any non-zero duration lands here, so duration 2 with every other property null still
            // counts as not empty.
            return false
        }
    }

    // Overlays the values of lodgingDetails onto this instance in place. Each nullable property is
    // copied only when the source value is non-null, so a null in the source never clears a value
    // already held here. For example, if this.tax is 5.00 and the source tax is null, tax stays
    // 5.00; if the source roomNights1 is 3, roomNights1 becomes 3.
    fun mergeWithLodgingDetails(lodgingDetails: LodgingDetails?) {
        // A null argument leaves every property unchanged, duration included.
        if (lodgingDetails == null) {
            return
        }

        // The ?.let pattern repeated below is what keeps existing values when the source has none.
        // A plain assignment in its place would erase every property that the source leaves null.
        lodgingDetails.checkInDate?.let {
            this.checkInDate = it
        }
        lodgingDetails.checkOutDate?.let {
            this.checkOutDate = it
        }
        // duration is non-null on both sides, so it is taken from the source without a check. A
        // source duration of 0 replaces a current duration of 4, and if all nullable properties
        // are also null, isLodgingDetailsEmpty then returns true.
        this.duration = lodgingDetails.duration
        // The source BigDecimal is assigned as it is, with its scale. So merging a rate of 10.00
        // over a held 10.0 leaves an object that no longer equals one still holding 10.0.
        lodgingDetails.dailyRoomRate1?.let {
            this.dailyRoomRate1 = it
        }
        lodgingDetails.dailyRoomRate2?.let {
            this.dailyRoomRate2 = it
        }
        lodgingDetails.dailyRoomRate3?.let {
            this.dailyRoomRate3 = it
        }
        // Int? values from the source replace the held ones only when non-null, so a source
        // roomNights1 of 0 does overwrite a held 5, since 0 is not null.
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
        // Each property needs its own block like this one; a property added to the class but not
        // given a block here keeps its old value through every merge.
        lodgingDetails.travelAgencyName?.let {
            this.travelAgencyName = it
        }
    }

    // Replaces the data-class equals with an explicit check of each property that returns false at
    // the first mismatch. Only another DefaultLodgingDetails can be equal, so a different
    // LodgingDetails implementation holding identical values compares unequal. Each comparison
    // uses Kotlin's null-safe ==, under which two nulls match and a null against a value does not.
    override fun equals(other: Any?): Boolean {

        // The same reference returns true without reading any property.
        if (this === other) return true

        // After this check, other is smart-cast, so the lines below can read its fields
        // directly.
        if (other !is DefaultLodgingDetails) {
            // This branch also handles a null other, because null is not an instance of any type.
            return false
        }

        // duration is compared as a plain Int: 3 against 3 goes on, while 3 against 4 returns
        // false here before any nullable property is read.
        if (duration != other.duration) {
            return false
        }

        // The order of these checks changes only how soon a mismatch is found, not the result; a
        // nullable pair passes when both sides are null or both hold equal values.
        if (checkInDate != other.checkInDate) {
            return false
        }

        if (checkOutDate != other.checkOutDate) {
            return false
        }

        if (dailyRoomRate1 != other.dailyRoomRate1) {
            return false
        }

        if (dailyRoomRate2 != other.dailyRoomRate2) {
            return false
        }

        if (dailyRoomRate3 != other.dailyRoomRate3) {
            return false
        }

        // Boxed Int? values are compared with equals through ==, not by identity, so two
        // separately boxed values of 2 match.
        if (roomNights1 != other.roomNights1) {
            return false
        }

        if (roomNights2 != other.roomNights2) {
            return false
        }

        if (roomNights3 != other.roomNights3) {
            return false
        }

        if (guestSmokingPreference != other.guestSmokingPreference) {
            return false
        }

        if (numberOfRoomsBooked != other.numberOfRoomsBooked) {
            return false
        }

        if (numberOfGuests != other.numberOfGuests) {
            return false
        }

        if (roomBedType != other.roomBedType) {
            return false
        }

        if (roomTaxElements != other.roomTaxElements) {
            return false
        }

        if (roomRateType != other.roomRateType) {
            return false
        }

        // guestName is compared like every other String?, by content and case-sensitively, since
        // == calls String.equals.
        if (guestName != other.guestName) {
            return false
        }

        if (customerServicePhoneNumber != other.customerServicePhoneNumber) {
            return false
        }

        if (corporateClientCode != other.corporateClientCode) {
            return false
        }

        if (promotionalCode != other.promotionalCode) {
            return false
        }

        if (additionalCoupon != other.additionalCoupon) {
            return false
        }

        if (roomLocation != other.roomLocation) {
            return false
        }

        if (specialProgramCode != other.specialProgramCode) {
            return false
        }

        if (tax != other.tax) {
            return false
        }

        if (prepaidCost != other.prepaidCost) {
            return false
        }

        if (foodAndBeverageCost != other.foodAndBeverageCost) {
            return false
        }

        if (roomTax != other.roomTax) {
            return false
        }

        if (adjustmentAmount != other.adjustmentAmount) {
            return false
        }

        if (phoneCost != other.phoneCost) {
            return false
        }

        if (restaurantCost != other.restaurantCost) {
            return false
        }

        if (roomServiceCost != other.roomServiceCost) {
            return false
        }

        if (miniBarCost != other.miniBarCost) {
            return false
        }

        if (laundryCost != other.laundryCost) {
            return false
        }

        if (miscellaneousCost != other.miscellaneousCost) {
            return false
        }

        if (giftShopCost != other.giftShopCost) {
            return false
        }

        if (movieCost != other.movieCost) {
            return false
        }

        if (healthClubCost != other.healthClubCost) {
            return false
        }

        if (valetParkingCost != other.valetParkingCost) {
            return false
        }

        if (cashDisbursementCost != other.cashDisbursementCost) {
            return false
        }

        if (nonRoomCost != other.nonRoomCost) {
            return false
        }

        if (businessCenterCost != other.businessCenterCost) {
            return false
        }

        if (loungeBarCost != other.loungeBarCost) {
            return false
        }

        if (transportationCost != other.transportationCost) {
            return false
        }

        if (gratuityCost != other.gratuityCost) {
            return false
        }

        if (conferenceRoomCost != other.conferenceRoomCost) {
            return false
        }

        if (audioVisualCost != other.audioVisualCost) {
            return false
        }

        if (banquetCost != other.banquetCost) {
            return false
        }

        if (internetAccessCost != other.internetAccessCost) {
            return false
        }

        if (earlyCheckOutCost != other.earlyCheckOutCost) {
            return false
        }

        if (nonRoomTax != other.nonRoomTax) {
            return false
        }

        if (travelAgencyCode != other.travelAgencyCode) {
            return false
        }

        if (travelAgencyName != other.travelAgencyName) {
            return false
        }

        // Reached only when every property matched. hashCode is still the one the data class
        // generates from the same properties, so two instances that are equal here also get equal
        // hash codes.
        return true
    }

}
