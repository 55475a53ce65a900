package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails
import java.math.BigDecimal

/**
 * Holds one lodging record. Every field is private and is assigned only in the primary
 * constructor. Nothing else in the class reassigns a field; the getters below only read them. The
 * shorter constructors form a chain, and each forwards to a longer one with null for the trailing
 * parameters it lacks. The one ending in internetAccessCost passes two nulls, so it lands on the
 * one ending in nonRoomTax. That one adds a null travel agency code, and the next adds a null
 * travel agency name, which reaches the full constructor. A new trailing field has to be added to
 * the full constructor and threaded through every forwarding call; otherwise an argument count
 * stops matching any constructor.
 */
class DefaultLodgingDetails: LodgingDetails {

    /**
     * This is the only non-null field. Every construction path ends in the full constructor, which
     * always overwrites the 0 start value, so it reads 0 only when a caller passed 0.
     */
    private var duration: Int = 0
    /**
     * Dates are kept as the strings given. Nothing here parses or validates them, and equals
     * compares them character by character, so two spellings of the same day count as different.
     */
    private var checkInDate: String? = null
    private var checkOutDate: String? = null
    /**
     * The three rate and night pairs, numbered 1 to 3, are stored independently. Nothing here
     * checks that a rate has a matching night count, and nothing here combines the two into a
     * total.
     */
    private var dailyRoomRate1: BigDecimal? = null
    private var dailyRoomRate2: BigDecimal? = null
    private var dailyRoomRate3: BigDecimal? = null
    /**
     * Nullable night counts: null means not supplied and is kept distinct from 0, both here and in
     * equals.
     */
    private var roomNights1: Int? = null
    private var roomNights2: Int? = null
    private var roomNights3: Int? = null
    private var guestSmokingPreference: String? = null
    private var numberOfRoomsBooked: Int? = null
    private var numberOfGuests: Int? = null
    private var roomBedType: String? = null
    private var roomTaxElements: String? = null
    private var roomRateType: String? = null
    private var guestName: String? = null
    private var customerServicePhoneNumber: String? = null
    private var corporateClientCode: String? = null
    private var promotionalCode: String? = null
    private var additionalCoupon: String? = null
    private var roomLocation: String? = null
    private var specialProgramCode: String? = null
    /**
     * Amounts are nullable BigDecimal. Null means not supplied and is distinct from zero. Each
     * value is stored with whatever scale the caller gave it, which matters for equals.
     */
    private var tax: BigDecimal? = null
    private var prepaidCost: BigDecimal? = null
    private var foodAndBeverageCost: BigDecimal? = null
    private var roomTax: BigDecimal? = null
    private var adjustmentAmount: BigDecimal? = null
    private var phoneCost: BigDecimal? = null
    private var restaurantCost: BigDecimal? = null
    private var roomServiceCost: BigDecimal? = null
    private var miniBarCost: BigDecimal? = null
    private var laundryCost: BigDecimal? = null
    private var miscellaneousCost: BigDecimal? = null
    private var giftShopCost: BigDecimal? = null
    private var movieCost: BigDecimal? = null
    private var healthClubCost: BigDecimal? = null
    private var valetParkingCost: BigDecimal? = null
    private var cashDisbursementCost: BigDecimal? = null
    private var nonRoomCost: BigDecimal? = null
    private var businessCenterCost: BigDecimal? = null
    private var loungeBarCost: BigDecimal? = null
    private var transportationCost: BigDecimal? = null
    private var gratuityCost: BigDecimal? = null
    private var conferenceRoomCost: BigDecimal? = null
    private var audioVisualCost: BigDecimal? = null
    private var banquetCost: BigDecimal? = null
    private var internetAccessCost: BigDecimal? = null
    private var earlyCheckOutCost: BigDecimal? = null
    private var nonRoomTax: BigDecimal? = null
    private var travelAgencyCode: String? = null
    private var travelAgencyName: String? = null

    /***
     * Creates lodging details with every field given.
     */
    constructor(duration: Int, checkInDate: String?,
                checkOutDate: String?, dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?, dailyRoomRate3: BigDecimal?,
                roomNights1: Int?, roomNights2: Int?,
                roomNights3: Int?, guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?, numberOfGuests: Int?,
                roomBedType: String?, roomTaxElements: String?,
                roomRateType: String?, guestName: String?,
                customerServicePhoneNumber: String?, corporateClientCode: String?,
                promotionalCode: String?, additionalCoupon: String?,
                roomLocation: String?, specialProgramCode: String?,
                tax: BigDecimal?, prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?, roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?, phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?, roomServiceCost: BigDecimal?,
                miniBarCost: BigDecimal?, laundryCost: BigDecimal?,
                miscellaneousCost: BigDecimal?, giftShopCost: BigDecimal?,
                movieCost: BigDecimal?, healthClubCost: BigDecimal?,
                valetParkingCost: BigDecimal?, cashDisbursementCost: BigDecimal?,
                nonRoomCost: BigDecimal?, businessCenterCost: BigDecimal?,
                loungeBarCost: BigDecimal?, transportationCost: BigDecimal?,
                gratuityCost: BigDecimal?, conferenceRoomCost: BigDecimal?,
                audioVisualCost: BigDecimal?, banquetCost: BigDecimal?,
                internetAccessCost: BigDecimal?, earlyCheckOutCost: BigDecimal?,
                nonRoomTax: BigDecimal?, travelAgencyCode: String?,
                travelAgencyName: String?) {
        // Each field is copied from its parameter with no checks. Negative amounts, zero or
        // negative night counts, and empty strings are all stored as given.
        this.duration = duration
        this.checkInDate = checkInDate
        this.checkOutDate = checkOutDate
        this.dailyRoomRate1 = dailyRoomRate1
        this.dailyRoomRate2 = dailyRoomRate2
        this.dailyRoomRate3 = dailyRoomRate3
        this.roomNights1 = roomNights1
        this.roomNights2 = roomNights2
        this.roomNights3 = roomNights3
        this.guestSmokingPreference = guestSmokingPreference
        this.numberOfRoomsBooked = numberOfRoomsBooked
        this.numberOfGuests = numberOfGuests
        this.roomBedType = roomBedType
        this.roomTaxElements = roomTaxElements
        this.roomRateType = roomRateType
        this.guestName = guestName
        this.customerServicePhoneNumber = customerServicePhoneNumber
        this.corporateClientCode = corporateClientCode
        this.promotionalCode = promotionalCode
        this.additionalCoupon = additionalCoupon
        this.roomLocation = roomLocation
        this.specialProgramCode = specialProgramCode
        this.tax = tax
        this.prepaidCost = prepaidCost
        this.foodAndBeverageCost = foodAndBeverageCost
        this.roomTax = roomTax
        this.adjustmentAmount = adjustmentAmount
        this.phoneCost = phoneCost
        this.restaurantCost = restaurantCost
        this.roomServiceCost = roomServiceCost
        this.miniBarCost = miniBarCost
        this.laundryCost = laundryCost
        this.miscellaneousCost = miscellaneousCost
        this.giftShopCost = giftShopCost
        this.movieCost = movieCost
        this.healthClubCost = healthClubCost
        this.valetParkingCost = valetParkingCost
        this.cashDisbursementCost = cashDisbursementCost
        this.nonRoomCost = nonRoomCost
        this.businessCenterCost = businessCenterCost
        this.loungeBarCost = loungeBarCost
        this.transportationCost = transportationCost
        this.gratuityCost = gratuityCost
        this.conferenceRoomCost = conferenceRoomCost
        this.audioVisualCost = audioVisualCost
        this.banquetCost = banquetCost
        this.internetAccessCost = internetAccessCost
        this.earlyCheckOutCost = earlyCheckOutCost
        this.nonRoomTax = nonRoomTax
        this.travelAgencyCode = travelAgencyCode
        this.travelAgencyName = travelAgencyName
    }

    /***
     * Overload without the travel agency name.
     */
    constructor(duration: Int, checkInDate: String?,
                checkOutDate: String?, dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?, dailyRoomRate3: BigDecimal?,
                roomNights1: Int?, roomNights2: Int?,
                roomNights3: Int?, guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?, numberOfGuests: Int?,
                roomBedType: String?, roomTaxElements: String?,
                roomRateType: String?, guestName: String?,
                customerServicePhoneNumber: String?, corporateClientCode: String?,
                promotionalCode: String?, additionalCoupon: String?,
                roomLocation: String?, specialProgramCode: String?,
                tax: BigDecimal?, prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?, roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?, phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?, roomServiceCost: BigDecimal?,
                miniBarCost: BigDecimal?, laundryCost: BigDecimal?,
                miscellaneousCost: BigDecimal?, giftShopCost: BigDecimal?,
                movieCost: BigDecimal?, healthClubCost: BigDecimal?,
                valetParkingCost: BigDecimal?, cashDisbursementCost: BigDecimal?,
                nonRoomCost: BigDecimal?, businessCenterCost: BigDecimal?,
                loungeBarCost: BigDecimal?, transportationCost: BigDecimal?,
                gratuityCost: BigDecimal?, conferenceRoomCost: BigDecimal?,
                audioVisualCost: BigDecimal?, banquetCost: BigDecimal?,
                internetAccessCost: BigDecimal?, earlyCheckOutCost: BigDecimal?,
                nonRoomTax: BigDecimal?, travelAgencyCode: String?) : this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost, restaurantCost, roomServiceCost, miniBarCost, laundryCost, miscellaneousCost, giftShopCost, movieCost, healthClubCost, valetParkingCost, cashDisbursementCost, nonRoomCost, businessCenterCost, loungeBarCost, transportationCost, gratuityCost, conferenceRoomCost, audioVisualCost, banquetCost, internetAccessCost, earlyCheckOutCost, nonRoomTax, travelAgencyCode, null) {
    }

    /***
     * Overload without the travel agency details.
     */
    constructor(duration: Int, checkInDate: String?,
                checkOutDate: String?, dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?, dailyRoomRate3: BigDecimal?,
                roomNights1: Int?, roomNights2: Int?,
                roomNights3: Int?, guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?, numberOfGuests: Int?,
                roomBedType: String?, roomTaxElements: String?,
                roomRateType: String?, guestName: String?,
                customerServicePhoneNumber: String?, corporateClientCode: String?,
                promotionalCode: String?, additionalCoupon: String?,
                roomLocation: String?, specialProgramCode: String?,
                tax: BigDecimal?, prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?, roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?, phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?, roomServiceCost: BigDecimal?,
                miniBarCost: BigDecimal?, laundryCost: BigDecimal?,
                miscellaneousCost: BigDecimal?, giftShopCost: BigDecimal?,
                movieCost: BigDecimal?, healthClubCost: BigDecimal?,
                valetParkingCost: BigDecimal?, cashDisbursementCost: BigDecimal?,
                nonRoomCost: BigDecimal?, businessCenterCost: BigDecimal?,
                loungeBarCost: BigDecimal?, transportationCost: BigDecimal?,
                gratuityCost: BigDecimal?, conferenceRoomCost: BigDecimal?,
                audioVisualCost: BigDecimal?, banquetCost: BigDecimal?,
                internetAccessCost: BigDecimal?, earlyCheckOutCost: BigDecimal?,
                nonRoomTax: BigDecimal?) : this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost, restaurantCost, roomServiceCost, miniBarCost, laundryCost, miscellaneousCost, giftShopCost, movieCost, healthClubCost, valetParkingCost, cashDisbursementCost, nonRoomCost, businessCenterCost, loungeBarCost, transportationCost, gratuityCost, conferenceRoomCost, audioVisualCost, banquetCost, internetAccessCost, earlyCheckOutCost, nonRoomTax, null) {
    }

    /***
     * Overload without the non-room tax and travel agency details.
     */
    constructor(duration: Int, checkInDate: String?,
                checkOutDate: String?, dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?, dailyRoomRate3: BigDecimal?,
                roomNights1: Int?, roomNights2: Int?,
                roomNights3: Int?, guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?, numberOfGuests: Int?,
                roomBedType: String?, roomTaxElements: String?,
                roomRateType: String?, guestName: String?,
                customerServicePhoneNumber: String?, corporateClientCode: String?,
                promotionalCode: String?, additionalCoupon: String?,
                roomLocation: String?, specialProgramCode: String?,
                tax: BigDecimal?, prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?, roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?, phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?, roomServiceCost: BigDecimal?,
                miniBarCost: BigDecimal?, laundryCost: BigDecimal?,
                miscellaneousCost: BigDecimal?, giftShopCost: BigDecimal?,
                movieCost: BigDecimal?, healthClubCost: BigDecimal?,
                valetParkingCost: BigDecimal?, cashDisbursementCost: BigDecimal?,
                nonRoomCost: BigDecimal?, businessCenterCost: BigDecimal?,
                loungeBarCost: BigDecimal?, transportationCost: BigDecimal?,
                gratuityCost: BigDecimal?, conferenceRoomCost: BigDecimal?,
                audioVisualCost: BigDecimal?, banquetCost: BigDecimal?,
                internetAccessCost: BigDecimal?, earlyCheckOutCost: BigDecimal?) : this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost, restaurantCost, roomServiceCost, miniBarCost, laundryCost, miscellaneousCost, giftShopCost, movieCost, healthClubCost, valetParkingCost, cashDisbursementCost, nonRoomCost, businessCenterCost, loungeBarCost, transportationCost, gratuityCost, conferenceRoomCost, audioVisualCost, banquetCost, internetAccessCost, earlyCheckOutCost, null) {
    }

    /***
     * Overload without the early check-out cost, non-room tax and travel agency details.
     */
    constructor(duration: Int, checkInDate: String?,
                checkOutDate: String?, dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?, dailyRoomRate3: BigDecimal?,
                roomNights1: Int?, roomNights2: Int?,
                roomNights3: Int?, guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?, numberOfGuests: Int?,
                roomBedType: String?, roomTaxElements: String?,
                roomRateType: String?, guestName: String?,
                customerServicePhoneNumber: String?, corporateClientCode: String?,
                promotionalCode: String?, additionalCoupon: String?,
                roomLocation: String?, specialProgramCode: String?,
                tax: BigDecimal?, prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?, roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?, phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?, roomServiceCost: BigDecimal?,
                miniBarCost: BigDecimal?, laundryCost: BigDecimal?,
                miscellaneousCost: BigDecimal?, giftShopCost: BigDecimal?,
                movieCost: BigDecimal?, healthClubCost: BigDecimal?,
                valetParkingCost: BigDecimal?, cashDisbursementCost: BigDecimal?,
                nonRoomCost: BigDecimal?, businessCenterCost: BigDecimal?,
                loungeBarCost: BigDecimal?, transportationCost: BigDecimal?,
                gratuityCost: BigDecimal?, conferenceRoomCost: BigDecimal?,
                audioVisualCost: BigDecimal?, banquetCost: BigDecimal?,
                internetAccessCost: BigDecimal?) : this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost, restaurantCost, roomServiceCost, miniBarCost, laundryCost, miscellaneousCost, giftShopCost, movieCost, healthClubCost, valetParkingCost, cashDisbursementCost, nonRoomCost, businessCenterCost, loungeBarCost, transportationCost, gratuityCost, conferenceRoomCost, audioVisualCost, banquetCost, internetAccessCost, null, null) {
    }

    /**
     * Declared Int? but backed by the non-null duration field, so this never returns null.
     */
    fun getDuration(): Int? {
        return duration
    }

    fun getCheckInDate(): String? {
        return checkInDate
    }

    fun getCheckOutDate(): String? {
        return checkOutDate
    }

    fun getDailyRoomRate1(): BigDecimal? {
        return dailyRoomRate1
    }

    fun getDailyRoomRate2(): BigDecimal? {
        return dailyRoomRate2
    }

    fun getDailyRoomRate3(): BigDecimal? {
        return dailyRoomRate3
    }

    /**
     * Returns null when the caller supplied no value; callers must not read null as 0 nights.
     */
    fun getRoomNights1(): Int? {
        return roomNights1
    }

    fun getRoomNights2(): Int? {
        return roomNights2
    }

    fun getRoomNights3(): Int? {
        return roomNights3
    }

    fun getGuestSmokingPreference(): String? {
        return guestSmokingPreference
    }

    fun getNumberOfRoomsBooked(): Int? {
        return numberOfRoomsBooked
    }

    fun getNumberOfGuests(): Int? {
        return numberOfGuests
    }

    fun getRoomBedType(): String? {
        return roomBedType
    }

    fun getRoomTaxElements(): String? {
        return roomTaxElements
    }

    fun getRoomRateType(): String? {
        return roomRateType
    }

    fun getGuestName(): String? {
        return guestName
    }

    fun getCustomerServicePhoneNumber(): String? {
        return customerServicePhoneNumber
    }

    fun getCorporateClientCode(): String? {
        return corporateClientCode
    }

    fun getPromotionalCode(): String? {
        return promotionalCode
    }

    fun getAdditionalCoupon(): String? {
        return additionalCoupon
    }

    fun getRoomLocation(): String? {
        return roomLocation
    }

    fun getSpecialProgramCode(): String? {
        return specialProgramCode
    }

    /**
     * Returns the stored BigDecimal unchanged, keeping the scale it was constructed with.
     */
    fun getTax(): BigDecimal? {
        return tax
    }

    fun getPrepaidCost(): BigDecimal? {
        return prepaidCost
    }

    fun getFoodAndBeverageCost(): BigDecimal? {
        return foodAndBeverageCost
    }

    fun getRoomTax(): BigDecimal? {
        return roomTax
    }

    fun getAdjustmentAmount(): BigDecimal? {
        return adjustmentAmount
    }

    fun getPhoneCost(): BigDecimal? {
        return phoneCost
    }

    fun getRestaurantCost(): BigDecimal? {
        return restaurantCost
    }

    fun getRoomServiceCost(): BigDecimal? {
        return roomServiceCost
    }

    fun getMiniBarCost(): BigDecimal? {
        return miniBarCost
    }

    fun getLaundryCost(): BigDecimal? {
        return laundryCost
    }

    fun getMiscellaneousCost(): BigDecimal? {
        return miscellaneousCost
    }

    fun getGiftShopCost(): BigDecimal? {
        return giftShopCost
    }

    fun getMovieCost(): BigDecimal? {
        return movieCost
    }

    fun getHealthClubCost(): BigDecimal? {
        return healthClubCost
    }

    fun getValetParkingCost(): BigDecimal? {
        return valetParkingCost
    }

    fun getCashDisbursementCost(): BigDecimal? {
        return cashDisbursementCost
    }

    fun getNonRoomCost(): BigDecimal? {
        return nonRoomCost
    }

    fun getBusinessCenterCost(): BigDecimal? {
        return businessCenterCost
    }

    fun getLoungeBarCost(): BigDecimal? {
        return loungeBarCost
    }

    fun getTransportationCost(): BigDecimal? {
        return transportationCost
    }

    fun getGratuityCost(): BigDecimal? {
        return gratuityCost
    }

    fun getConferenceRoomCost(): BigDecimal? {
        return conferenceRoomCost
    }

    fun getAudioVisualCost(): BigDecimal? {
        return audioVisualCost
    }

    fun getBanquetCost(): BigDecimal? {
        return banquetCost
    }

    fun getInternetAccessCost(): BigDecimal? {
        return internetAccessCost
    }

    fun getEarlyCheckOutCost(): BigDecimal? {
        return earlyCheckOutCost
    }

    fun getNonRoomTax(): BigDecimal? {
        return nonRoomTax
    }

    fun getTravelAgencyCode(): String? {
        return travelAgencyCode
    }

    fun getTravelAgencyName(): String? {
        return travelAgencyName
    }

    /**
     * Compares all 51 fields one by one in declaration order and returns false at the first
     * difference. Only another DefaultLodgingDetails can be equal, so any other LodgingDetails
     * implementation fails the type check. A field added to the class also needs a check here, or
     * equality ignores it.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        // After this check, other is smart-cast, so the lines below can read its private fields
        // directly.
        if (other !is DefaultLodgingDetails) {
            return false
        }

        // Plain Int comparison by value.
        if (duration != other.duration) {
            return false
        }

        // String comparison is exact and case-sensitive. Null equals only null, and an empty
        // string is not equal to null.
        if (checkInDate != other.checkInDate) {
            return false
        }

        if (checkOutDate != other.checkOutDate) {
            return false
        }

        // BigDecimal equality depends on scale. For example, 10.0 and 10.00 compare unequal here
        // even though compareTo returns 0 for them. If two records are built with amounts at
        // different scales, they are unequal even when every amount has the same numeric value.
        // The same rule holds for every BigDecimal field checked below.
        if (dailyRoomRate1 != other.dailyRoomRate1) {
            return false
        }

        if (dailyRoomRate2 != other.dailyRoomRate2) {
            return false
        }

        if (dailyRoomRate3 != other.dailyRoomRate3) {
            return false
        }

        // Int? comparison: null equals only null, so a null count and a 0 count are unequal.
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

        // Guest names must match exactly, so a difference in case or surrounding spaces makes two
        // records unequal.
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

        // Tax, and each cost that follows, uses the scale-sensitive BigDecimal comparison
        // described at dailyRoomRate1.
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

        // The forwarding constructors fill the travel agency fields with null, so a record built
        // without them equals only another record whose travel agency fields are also null.
        if (travelAgencyCode != other.travelAgencyCode) {
            return false
        }

        if (travelAgencyName != other.travelAgencyName) {
            return false
        }

        // Reached only when every field matches, and a field that is null on both sides counts as
        // a match.
        return true
    }

}
