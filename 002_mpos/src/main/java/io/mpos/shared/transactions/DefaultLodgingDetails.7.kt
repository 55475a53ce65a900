package io.mpos.shared.transactions

import io.mpos.transactions.LodgingDetails
import java.math.BigDecimal

// Each overload below fills the trailing parameters with null placeholders and passes two bit masks
// that mark those positions as defaulted, followed by a null marker argument.
class DefaultLodgingDetails : LodgingDetails {
    /**
     * This overload takes 30 explicit arguments at positions 0 to 29, and the delegated call has
     * 51 value positions. Bit i of the first mask stands for position i, and bit i of the second
     * mask stands for position 32 + i. A set bit marks that position as defaulted, so the null
     * there stands in for the default instead of being a real value. Here -1073741824 is
     * 0xC0000000, which sets bits 30 and 31. The value 524287 is 0x7FFFF, which sets bits 0 to 18,
     * meaning positions 32 to 50. That gives 2 + 19 = 21 defaulted positions, matching the 21
     * nulls. Three rules keep this consistent: the null count must equal the bits set across both
     * masks, the first mask must equal -(1 shl n) for n explicit arguments, and the argument order
     * must match the target positions.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?,
                roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?,
                phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?,
                roomServiceCost: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost, restaurantCost, roomServiceCost,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null,
                    -1073741824, 524287, null)

    /**
     * This overload takes 29 explicit arguments, ending at restaurantCost, so positions 29 to 50
     * are defaulted. The value -536870912 is 0xE0000000, which sets bits 29 to 31. That gives 3 +
     * 19 = 22 nulls. The bits for the explicit arguments stay clear, so a caller who passes null
     * here, for example for tax, gets null kept rather than replaced by a default.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?,
                roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?,
                phoneCost: BigDecimal?,
                restaurantCost: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost, restaurantCost,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null,
                    -536870912, 524287, null)

    /**
     * This overload takes 28 explicit arguments, ending at phoneCost. The value -268435456 is
     * 0xF0000000, which sets bits 28 to 31. That gives 4 + 19 = 23 nulls. Each overload drops the
     * last parameter of the one before it and sets one more low bit in the first mask, so the
     * masks only change together with the parameter lists.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?,
                roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?,
                phoneCost: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount, phoneCost,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null,
                    -268435456, 524287, null)

    /**
     * This overload takes 27 explicit arguments, ending at adjustmentAmount. The value -134217728
     * is 0xF8000000, which sets bits 27 to 31. That gives 5 + 19 = 24 nulls.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?,
                roomTax: BigDecimal?,
                adjustmentAmount: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax, adjustmentAmount,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null,
                    -134217728, 524287, null)

    /**
     * This overload takes 26 explicit arguments, ending at roomTax. The value -67108864 is
     * 0xFC000000, which sets bits 26 to 31. That gives 6 + 19 = 25 nulls.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?,
                roomTax: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost, roomTax,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null,
                    -67108864, 524287, null)

    /**
     * This overload takes 25 explicit arguments, ending at foodAndBeverageCost. The value
     * -33554432 is 0xFE000000, which sets bits 25 to 31. That gives 7 + 19 = 26 nulls.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?,
                foodAndBeverageCost: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost, foodAndBeverageCost,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null,
                    -33554432, 524287, null)

    /**
     * This overload takes 24 explicit arguments, ending at prepaidCost. The value -16777216 is
     * 0xFF000000, which sets bits 24 to 31. That gives 8 + 19 = 27 nulls.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?,
                prepaidCost: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax, prepaidCost,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null,
                    -16777216, 524287, null)

    /**
     * This overload takes 23 explicit arguments, ending at tax. The value -8388608 is 0xFF800000,
     * which sets bits 23 to 31. That gives 9 + 19 = 28 nulls. From here on, every BigDecimal cost
     * field past tax is defaulted rather than null.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?,
                tax: BigDecimal?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode, tax,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null,
                    -8388608, 524287, null)

    /**
     * This overload takes 22 explicit arguments, ending at specialProgramCode. The value -4194304
     * is 0xFFC00000, which sets bits 22 to 31. That gives 10 + 19 = 29 nulls, and none of the
     * BigDecimal cost fields are passed.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?,
                specialProgramCode: String?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation, specialProgramCode,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null,
                    -4194304, 524287, null)

    /**
     * This overload takes 21 explicit arguments, ending at roomLocation. The value -2097152 is
     * 0xFFE00000, which sets bits 21 to 31. That gives 11 + 19 = 30 nulls.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?,
                roomLocation: String?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon, roomLocation,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    -2097152, 524287, null)

    /**
     * This overload takes 20 explicit arguments, ending at additionalCoupon. The value -1048576 is
     * 0xFFF00000, which sets bits 20 to 31. That gives 12 + 19 = 31 nulls.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?,
                additionalCoupon: String?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode, additionalCoupon,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null,
                    -1048576, 524287, null)

    /**
     * This is the shortest overload, taking 19 explicit arguments from duration through
     * promotionalCode. The value -524288 is 0xFFF80000, which sets bits 19 to 31. That gives 13 +
     * 19 = 32 nulls, so positions 19 to 50 all take defaults. In every overload bit 0 stays clear,
     * so duration is always passed as given. It is the only non-null parameter.
     */
    constructor(duration: Int,
                checkInDate: String?,
                checkOutDate: String?,
                dailyRoomRate1: BigDecimal?,
                dailyRoomRate2: BigDecimal?,
                dailyRoomRate3: BigDecimal?,
                roomNights1: Int?,
                roomNights2: Int?,
                roomNights3: Int?,
                guestSmokingPreference: String?,
                numberOfRoomsBooked: Int?,
                numberOfGuests: Int?,
                roomBedType: String?,
                roomTaxElements: String?,
                roomRateType: String?,
                guestName: String?,
                customerServicePhoneNumber: String?,
                corporateClientCode: String?,
                promotionalCode: String?) :
            this(duration, checkInDate, checkOutDate, dailyRoomRate1, dailyRoomRate2, dailyRoomRate3, roomNights1, roomNights2, roomNights3, guestSmokingPreference, numberOfRoomsBooked, numberOfGuests, roomBedType, roomTaxElements, roomRateType, guestName, customerServicePhoneNumber, corporateClientCode, promotionalCode,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null,
                    -524288, 524287, null)
}
