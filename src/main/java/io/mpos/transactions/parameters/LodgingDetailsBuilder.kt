/*
 * Collects lodging details as string key/value pairs and wraps them in a LodgingDetailsParameters.
 * The constructor takes the one required value, the stay duration. Each chained setter turns its
 * argument into text, passes that text to a matching ParametersValidationUtils check, and only
 * then puts it into the shared map under a fixed key with the "lodging." prefix. Every setter
 * returns the same builder, so calls can be chained in any order. build() hands the accumulated
 * map over as the result's metadata.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils
import java.math.BigDecimal

/**
 * One instance backs one parameters object. build() passes the live map rather than a copy, so
 * setter calls made after build() also change the metadata of the object already built.
 */
class LodgingDetailsBuilder {

    /**
     * Keys are the literal "lodging.<field>" strings written by the setters. Values are always the
     * text form of the argument, never the raw Int or BigDecimal. Calling a setter twice keeps
     * only the last value, because HashMap.put overwrites by key.
     */
    private val map: MutableMap<String, String> = HashMap()

    /**
     * Initializes a [LodgingDetailsBuilder] object with the required [duration]
     */
    constructor(duration: Int) {
        // The Int is converted to text so the string-based validator sees exactly what will be
        // stored: 3 becomes "3" and -1 becomes "-1". The check runs before the put, so if it
        // throws, no builder is created at all.
        ParametersValidationUtils.assertValidDuration(duration.toString())
        // This is the only entry present in every built map, because it is the only one set in the
        // constructor and no code removes entries.
        map["lodging.duration"] = duration.toString()
    }

    fun checkInDate(checkInDate: String): LodgingDetailsBuilder {
        // The date string is validated and stored verbatim. Nothing in this builder compares it
        // with checkOutDate or duration.
        ParametersValidationUtils.assertValidCheckInDate(checkInDate)
        map["lodging.checkInDate"] = checkInDate
        return this
    }

    fun checkOutDate(checkOutDate: String): LodgingDetailsBuilder {
        // Like checkInDate, the value is kept as the caller's string rather than parsed, so its
        // format in the metadata is exactly the one passed in.
        ParametersValidationUtils.assertValidCheckOutDate(checkOutDate)
        map["lodging.checkOutDate"] = checkOutDate
        return this
    }

    fun dailyRoomRate1(dailyRoomRate1: BigDecimal): LodgingDetailsBuilder {
        // BigDecimal.toString keeps the scale and can switch to exponent notation: 89.90 yields
        // "89.90", while 0.0000001 yields "1E-7". The validator and the stored value both see that
        // same text.
        val amount = dailyRoomRate1.toString()
        // All three rate slots share this validator. The slots are independent keys, so setting
        // rate 2 without rate 1 is accepted here.
        ParametersValidationUtils.assertValidDailyRoomRate(amount);
        map["lodging.dailyRoomRate1"] = amount
        return this
    }

    fun dailyRoomRate2(dailyRoomRate2: BigDecimal): LodgingDetailsBuilder {
        val amount = dailyRoomRate2.toString()
        ParametersValidationUtils.assertValidDailyRoomRate(amount);
        map["lodging.dailyRoomRate2"] = amount
        return this
    }

    fun dailyRoomRate3(dailyRoomRate3: BigDecimal): LodgingDetailsBuilder {
        val amount = dailyRoomRate3.toString()
        ParametersValidationUtils.assertValidDailyRoomRate(amount);
        map["lodging.dailyRoomRate3"] = amount
        return this
    }

    fun roomNights1(roomNights1: Int): LodgingDetailsBuilder {
        // This uses the same conversion as the duration: 2 becomes "2" and negatives keep their
        // sign. Validation runs on that string before it is stored.
        val roomNights = roomNights1.toString()
        // The same room-nights check applies to slots 1, 2 and 3. No setter links a roomNights
        // slot to the dailyRoomRate slot of the same number.
        ParametersValidationUtils.assertValidRoomNights(roomNights)
        map["lodging.roomNights1"] = roomNights
        return this
    }

    fun roomNights2(roomNights2: Int): LodgingDetailsBuilder {
        val roomNights = roomNights2.toString()
        ParametersValidationUtils.assertValidRoomNights(roomNights)
        map["lodging.roomNights2"] = roomNights
        return this
    }

    fun roomNights3(roomNights3: Int): LodgingDetailsBuilder {
        val roomNights = roomNights3.toString()
        ParametersValidationUtils.assertValidRoomNights(roomNights)
        map["lodging.roomNights3"] = roomNights
        return this
    }

    fun guestSmokingPreference(guestSmokingPreference: String): LodgingDetailsBuilder {
        // String values like this one are stored exactly as passed, with no trimming or case
        // change, so whatever passes the check is what appears in the metadata.
        ParametersValidationUtils.assertValidGuestSmokingPreference(guestSmokingPreference)
        map["lodging.guestSmokingPreference"] = guestSmokingPreference
        return this
    }

    fun numberOfRoomsBooked(numberOfRoomsBooked: Int): LodgingDetailsBuilder {
        // The count is converted to text first because every validator in this builder takes a
        // String.
        val numberOfRooms = numberOfRoomsBooked.toString()
        ParametersValidationUtils.assertValidNumberOfRooms(numberOfRooms)
        map["lodging.numberOfRoomsBooked"] = numberOfRooms
        return this
    }

    fun numberOfGuests(numberOfGuests: Int): LodgingDetailsBuilder {
        val numberOfG = numberOfGuests.toString()
        ParametersValidationUtils.assertValidNumberOfGuests(numberOfG)
        map["lodging.numberOfGuests"] = numberOfG
        return this
    }

    fun roomBedType(roomBedType: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidRoomBedType(roomBedType)
        map["lodging.roomBedType"] = roomBedType
        return this
    }

    fun roomTaxElements(roomTaxElements: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidRoomTaxElements(roomTaxElements)
        map["lodging.roomTaxElements"] = roomTaxElements
        return this
    }

    fun roomRateType(roomRateType: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidRoomRateType(roomRateType)
        map["lodging.roomRateType"] = roomRateType
        return this
    }

    fun guestName(guestName: String): LodgingDetailsBuilder {
        // The name is validated and stored as is. This class does no shortening, so any length
        // limit comes only from the check.
        ParametersValidationUtils.assertValidGuestName(guestName)
        map["lodging.guestName"] = guestName
        return this
    }

    fun customerServicePhoneNumber(customerServicePhoneNumber: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidCustomerServicePhoneNumber(customerServicePhoneNumber)
        map["lodging.customerServicePhoneNumber"] = customerServicePhoneNumber
        return this
    }

    fun corporateClientCode(corporateClientCode: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidCorporateClientCode(corporateClientCode)
        map["lodging.corporateClientCode"] = corporateClientCode
        return this
    }

    fun promotionalCode(promotionalCode: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidPromotionalCode(promotionalCode)
        map["lodging.promotionalCode"] = promotionalCode
        return this
    }

    fun additionalCoupon(additionalCoupon: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidAdditionalCoupon(additionalCoupon)
        map["lodging.additionalCoupon"] = additionalCoupon
        return this
    }

    fun roomLocation(roomLocation: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidRoomLocation(roomLocation)
        map["lodging.roomLocation"] = roomLocation
        return this
    }

    fun specialProgramCode(specialProgramCode: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidSpecialProgramCode(specialProgramCode);
        map["lodging.specialProgramCode"] = specialProgramCode
        return this
    }

    fun tax(tax: BigDecimal): LodgingDetailsBuilder {
        // "lodging.tax", "lodging.roomTax" and "lodging.nonRoomTax" are three separate keys. None
        // of them is summed with the others or checked against them here.
        val taxAmount = tax.toString()
        // Every cost setter from here on uses assertValidCostAmount with a second argument, a
        // readable label for the field. A new cost setter needs its own label and its own
        // "lodging." key.
        ParametersValidationUtils.assertValidCostAmount(taxAmount, "tax");
        map["lodging.tax"] = taxAmount
        return this
    }

    fun prepaidCost(prepaidCost: BigDecimal): LodgingDetailsBuilder {
        val prepaidCostAmount = prepaidCost.toString()
        // The label "prepaid cost" is spaced words, while the key "lodging.prepaidCost" is
        // camelCase. The two are written separately in each setter and must both be kept in step
        // when renaming.
        ParametersValidationUtils.assertValidCostAmount(prepaidCostAmount, "prepaid cost");
        map["lodging.prepaidCost"] = prepaidCostAmount
        return this
    }

    fun foodAndBeverageCost(foodAndBeverageCost: BigDecimal): LodgingDetailsBuilder {
        val foodAndBeverageCostAmount = foodAndBeverageCost.toString()
        ParametersValidationUtils.assertValidCostAmount(foodAndBeverageCostAmount, "food and beverage cost");
        map["lodging.foodAndBeverageCost"] = foodAndBeverageCostAmount
        return this
    }

    fun roomTax(roomTax: BigDecimal): LodgingDetailsBuilder {
        val roomTaxAmount = roomTax.toString()
        ParametersValidationUtils.assertValidCostAmount(roomTaxAmount, "room tax");
        map["lodging.roomTax"] = roomTaxAmount
        return this
    }

    fun adjustmentAmount(adjustmentAmount: BigDecimal): LodgingDetailsBuilder {
        // This goes through the same cost check as every other cost. Whether a negative adjustment
        // such as -5.00 (text "-5.00") passes is decided only by that check.
        val adjustmentAmountAmount = adjustmentAmount.toString()
        ParametersValidationUtils.assertValidCostAmount(adjustmentAmountAmount, "adjustment amount");
        map["lodging.adjustmentAmount"] = adjustmentAmountAmount
        return this
    }

    fun phoneCost(phoneCost: BigDecimal): LodgingDetailsBuilder {
        val phoneCostAmount = phoneCost.toString()
        ParametersValidationUtils.assertValidCostAmount(phoneCostAmount, "phone cost");
        map["lodging.phoneCost"] = phoneCostAmount
        return this
    }

    fun restaurantCost(restaurantCost: BigDecimal): LodgingDetailsBuilder {
        val restaurantCostAmount = restaurantCost.toString()
        ParametersValidationUtils.assertValidCostAmount(restaurantCostAmount, "restaurant cost");
        map["lodging.restaurantCost"] = restaurantCostAmount
        return this
    }

    fun roomServiceCost(roomServiceCost: BigDecimal): LodgingDetailsBuilder {
        val roomServiceCostAmount = roomServiceCost.toString()
        ParametersValidationUtils.assertValidCostAmount(roomServiceCostAmount, "room service cost");
        map["lodging.roomServiceCost"] = roomServiceCostAmount
        return this
    }

    fun miniBarCost(miniBarCost: BigDecimal): LodgingDetailsBuilder {
        val miniBarCostAmount = miniBarCost.toString()
        ParametersValidationUtils.assertValidCostAmount(miniBarCostAmount, "mini bar cost");
        map["lodging.miniBarCost"] = miniBarCostAmount
        return this
    }

    fun laundryCost(laundryCost: BigDecimal): LodgingDetailsBuilder {
        val laundryCostAmount = laundryCost.toString()
        ParametersValidationUtils.assertValidCostAmount(laundryCostAmount, "laundry cost");
        map["lodging.laundryCost"] = laundryCostAmount
        return this
    }

    fun miscellaneousCost(miscellaneousCost: BigDecimal): LodgingDetailsBuilder {
        val miscellaneousCostAmount = miscellaneousCost.toString()
        ParametersValidationUtils.assertValidCostAmount(miscellaneousCostAmount, "miscellaneous cost");
        map["lodging.miscellaneousCost"] = miscellaneousCostAmount
        return this
    }

    fun giftShopCost(giftShopCost: BigDecimal): LodgingDetailsBuilder {
        val giftShopCostAmount = giftShopCost.toString()
        ParametersValidationUtils.assertValidCostAmount(giftShopCostAmount, "gift shop cost");
        map["lodging.giftShopCost"] = giftShopCostAmount
        return this
    }

    fun movieCost(movieCost: BigDecimal): LodgingDetailsBuilder {
        val movieCostAmount = movieCost.toString()
        ParametersValidationUtils.assertValidCostAmount(movieCostAmount, "movie cost");
        map["lodging.movieCost"] = movieCostAmount
        return this
    }

    fun healthClubCost(healthClubCost: BigDecimal): LodgingDetailsBuilder {
        val healthClubCostAmount = healthClubCost.toString()
        ParametersValidationUtils.assertValidCostAmount(healthClubCostAmount, "health club cost");
        map["lodging.healthClubCost"] = healthClubCostAmount
        return this
    }

    fun valetParkingCost(valetParkingCost: BigDecimal): LodgingDetailsBuilder {
        val valetParkingCostAmount = valetParkingCost.toString()
        ParametersValidationUtils.assertValidCostAmount(valetParkingCostAmount, "valet parking cost");
        map["lodging.valetParkingCost"] = valetParkingCostAmount
        return this
    }

    fun cashDisbursementCost(cashDisbursementCost: BigDecimal): LodgingDetailsBuilder {
        val cashDisbursementCostAmount = cashDisbursementCost.toString()
        ParametersValidationUtils.assertValidCostAmount(cashDisbursementCostAmount, "cash disbursement cost");
        map["lodging.cashDisbursementCost"] = cashDisbursementCostAmount
        return this
    }

    fun nonRoomCost(nonRoomCost: BigDecimal): LodgingDetailsBuilder {
        val nonRoomCostAmount = nonRoomCost.toString()
        ParametersValidationUtils.assertValidCostAmount(nonRoomCostAmount, "non-room cost");
        // This value is stored independently of the itemised costs such as phoneCost or
        // miniBarCost. The builder does not check that it matches their sum.
        map["lodging.nonRoomCost"] = nonRoomCostAmount
        return this
    }

    fun businessCenterCost(businessCenterCost: BigDecimal): LodgingDetailsBuilder {
        val businessCenterCostAmount = businessCenterCost.toString()
        ParametersValidationUtils.assertValidCostAmount(businessCenterCostAmount, "business center cost");
        map["lodging.businessCenterCost"] = businessCenterCostAmount
        return this
    }

    fun loungeBarCost(loungeBarCost: BigDecimal): LodgingDetailsBuilder {
        val loungeBarCostAmount = loungeBarCost.toString()
        ParametersValidationUtils.assertValidCostAmount(loungeBarCostAmount, "lounge bar cost");
        map["lodging.loungeBarCost"] = loungeBarCostAmount
        return this
    }

    fun transportationCost(transportationCost: BigDecimal): LodgingDetailsBuilder {
        val transportationCostAmount = transportationCost.toString()
        ParametersValidationUtils.assertValidCostAmount(transportationCostAmount, "transportation cost");
        map["lodging.transportationCost"] = transportationCostAmount
        return this
    }

    fun gratuityCost(gratuityCost: BigDecimal): LodgingDetailsBuilder {
        val gratuityCostAmount = gratuityCost.toString()
        ParametersValidationUtils.assertValidCostAmount(gratuityCostAmount, "gratuity cost");
        map["lodging.gratuityCost"] = gratuityCostAmount
        return this
    }

    fun conferenceRoomCost(conferenceRoomCost: BigDecimal): LodgingDetailsBuilder {
        val conferenceRoomCostAmount = conferenceRoomCost.toString()
        ParametersValidationUtils.assertValidCostAmount(conferenceRoomCostAmount, "conference room cost");
        map["lodging.conferenceRoomCost"] = conferenceRoomCostAmount
        return this
    }

    fun audioVisualCost(audioVisualCost: BigDecimal): LodgingDetailsBuilder {
        val audioVisualCostAmount = audioVisualCost.toString()
        ParametersValidationUtils.assertValidCostAmount(audioVisualCostAmount, "audio visual cost");
        map["lodging.audioVisualCost"] = audioVisualCostAmount
        return this
    }

    fun banquetCost(banquetCost: BigDecimal): LodgingDetailsBuilder {
        val banquetCostAmount = banquetCost.toString()
        ParametersValidationUtils.assertValidCostAmount(banquetCostAmount, "banquet cost");
        map["lodging.banquetCost"] = banquetCostAmount
        return this
    }

    fun internetAccessCost(internetAccessCost: BigDecimal): LodgingDetailsBuilder {
        val internetAccessCostAmount = internetAccessCost.toString()
        ParametersValidationUtils.assertValidCostAmount(internetAccessCostAmount, "internet access cost");
        map["lodging.internetAccessCost"] = internetAccessCostAmount
        return this
    }

    fun earlyCheckOutCost(earlyCheckOutCost: BigDecimal): LodgingDetailsBuilder {
        val earlyCheckOutCostAmount = earlyCheckOutCost.toString()
        // As with every cost, this value can be set or left out freely. Only the keys actually set
        // appear in the built map.
        ParametersValidationUtils.assertValidCostAmount(earlyCheckOutCostAmount, "early check-out cost");
        map["lodging.earlyCheckOutCost"] = earlyCheckOutCostAmount
        return this
    }

    fun nonRoomTax(nonRoomTax: BigDecimal): LodgingDetailsBuilder {
        val nonRoomTaxAmount = nonRoomTax.toString()
        ParametersValidationUtils.assertValidCostAmount(nonRoomTaxAmount, "non-room tax");
        map["lodging.nonRoomTax"] = nonRoomTaxAmount
        return this
    }

    fun travelAgencyCode(travelAgencyCode: String): LodgingDetailsBuilder {
        // Code and name have separate validators and keys, and either can be set without the
        // other.
        ParametersValidationUtils.assertValidTravelAgencyCode(travelAgencyCode);
        map["lodging.travelAgencyCode"] = travelAgencyCode
        return this
    }

    fun travelAgencyName(travelAgencyName: String): LodgingDetailsBuilder {
        ParametersValidationUtils.assertValidTravelAgencyName(travelAgencyName);
        map["lodging.travelAgencyName"] = travelAgencyName
        return this
    }

    /**
     * Each call returns a new LodgingDetailsParameters over the same map object. Two builds from
     * one builder therefore share state, and a later setter call shows up in both.
     */
    fun build() = LodgingDetailsParameters(map)
}
