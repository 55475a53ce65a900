/*
 * Declares Ingenico-specific TLV references as singletons. Each one passes a tag, a mapper between
 * raw hex and a typed value, and a length rule to AbstractTlvReference, and adds its own
 * descriptions. Most reuse the shared hex, number, BCD number or ASCII mappers. TerminalDecision,
 * ContactlessInformationOut and ContactlessSignatureCheckResult carry their own enum mappers,
 * which return null when the raw bytes match no entry. Many references add factory helpers that
 * hand a preset value to tlvFromValue, so configuration items can be built without encoding bytes
 * by hand. The objects hold no mutable state and need no call order.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toHexString
import io.mpos.util.toInt

/**
 * Data Items originating from mPOS Ingenico
 */
object Ingenico {

    /**
     * Both PIN references keep their data as a HexString with fixed lengths: 8 bytes for the block
     * and 10 bytes for the KSN.
     */
    object OnlinePin : AbstractTlvReference<HexString>(
        tag("DF4F"), HexStringMapper,
        TlvDataLength.Fixed(8)
    ) {
        override val shortDescription = "Ingenico: Encrypted Online Pin Block"
    }
    object OnlinePinKsn : AbstractTlvReference<HexString>(
        tag("DF4E"), HexStringMapper,
        TlvDataLength.Fixed(10)
    ) {

        override val shortDescription = "Ingenico: Online Pin KSN"
    }

    /**
     * Maps a one-byte raw value to Status. Only the two listed codes decode, and any other byte
     * makes StatusMapper return null.
     */
    object TerminalDecision : AbstractTlvReference<TerminalDecision.Status>(
        tag("DF31"), StatusMapper,
        TlvDataLength.Fixed(1)
    ) {

        enum class Status(val raw: HexString) {
            Declined(hex("00")),
            Approved(hex("01"))
        }

        /**
         * The mapper is private, yet it is the one handed to the supertype constructor above, so
         * decoding runs through it while outside code sees only the Status type.
         */
        private object StatusMapper : TlvMapper<Status> {
            override fun toValue(rawData: HexString) : Status? {
                // Linear scan over both entries using HexString equality, so a match needs the
                // same bytes as hex("00") or hex("01"). The first match wins, and no match falls
                // through to null.
                for (status in Status.values()) {
                    if (status.raw == rawData) {
                        return status
                    }
                }
                return null
            }
            /**
             * Encoding is the exact inverse: each entry's raw value is returned unchanged, so
             * encoding a decoded Status gives back the byte it came from.
             */
            override fun fromValue(value: Status) : HexString =
                value.raw
        }

        override val shortDescription = "Ingenico: Terminal decision after a Generate AC"

    }

    object ContactlessInformationOut : AbstractTlvReference<ContactlessInformationOut.Cvm>(
        tag("DF6F"), ContactlessInformationOut.Mapper,
        TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Ingenico: Contactless Information Out"
        /**
         * Each raw value is a single bit: 2048 is 0x800, 512 is 0x200, 256 is 0x100 and 128 is
         * 0x80.
         */
        enum class Cvm(val raw: Int) {
            Odcvm(2048),
            NoCvm(512),
            Signature(256),
            OnlinePin(128)
        }
        object Mapper : TlvMapper<Cvm> {
            /**
             * Writes the entry's integer as hex, then sizes it with stringAdjustedToLength to the
             * lower bound of this reference's length range, which comes from its Fixed(2)
             * declaration.
             */
            override fun fromValue(value: Cvm): HexString =
                value.raw.toHexString().stringAdjustedToLength(length.range.first)
            /**
             * The mask 0xB80 is the sum of the four entry bits (0x800 + 0x200 + 0x100 + 0x80), so
             * all other bits are ignored. If toInt yields 0x0201, the masked value is 0x200, which
             * matches NoCvm. If it yields 0x0A00, two entry bits stay set, and 0xA00 equals no
             * single entry, so the result is null. A value with none of these bits set also gives
             * null.
             */
            override fun toValue(rawData: HexString): Cvm? =
                when(rawData.toInt() and 0xB80) {
                    Cvm.Odcvm.raw -> Cvm.Odcvm
                    Cvm.NoCvm.raw -> Cvm.NoCvm
                    Cvm.Signature.raw -> Cvm.Signature
                    Cvm.OnlinePin.raw -> Cvm.OnlinePin
                    else -> null
                }
        }
    }

    /**
     * Takes ASCII text of 0 to 16 bytes, so an empty string still fits the declared range.
     */
    object RemoveCardPromptAlternativeText : AbstractTlvReference<String>(
        tag("DF73"), AsciiMapper,
        TlvDataLength.Ranged(0..16)
    ) {
        override val shortDescription: String = "Ingenico Alternative REMOVE CARD display prompt string"

        override val longDescription: String? = "Tag DF73 may be passed in from external device during any of the commands that pass TLV data to the application.\n" +
                "It is recommended that if this tag is to be used, it should be sent as part of the EMV Stop Transaction command.\n" +
                "When the remove card prompt is displayed, this string will be used on the third line of the display immediately above\n" +
                "“REMOVE CARD” on the fourth line; otherwise, the display message will be determined by the status of the transaction,\n" +
                "e.g. “COMPLETE”, “NOT AUTHORISED”, “CARD ERROR”, “TRANSACTION VOID”, etc.\n" +
                "\n" +
                "Note: that use of this tag will override any tag DF71 (Hand Over Card Flag) setting."
    }

    /**
     * One-byte result with two known codes; decoding any other byte yields null.
     */
    object ContactlessSignatureCheckResult : AbstractTlvReference<ContactlessSignatureCheckResult.Result>(
        tag("DF6E"), ContactlessSignatureCheckResult.Mapper,
        TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Ingenico: Contactless Signature Check Result"
        enum class Result(val raw: HexString) {
            SignatureAccepted(hex("01")),
            DowngradeToDecline(hex("02"))
        }
        object Mapper : TlvMapper<Result> {
            /**
             * Unlike TerminalDecision, encoding passes the raw value through
             * stringAdjustedToLength, using the lower bound of the declared length, before
             * returning it.
             */
            override fun fromValue(value: Result): HexString =
                value.raw.stringAdjustedToLength(length.range.first)
            /**
             * Matching is exact HexString equality against each entry in declaration order, so
             * input whose bytes differ from hex("01") or hex("02") returns null.
             */
            override fun toValue(rawData: HexString): Result? {
                for (result in Result.values()) {
                    if (result.raw == rawData) {
                        return result
                    }
                }
                return null
            }
        }
    }

    /**
     * Holds a one-byte count, decoded as a Long through NumberMapper.
     */
    object PayPassThirdPartyDataLength : AbstractTlvReference<Long>(
        tag("DF840A"), NumberMapper,
        TlvDataLength.Fixed(1)
    ) {

        override val shortDescription = "Ingenico: Length Third Party Data (9F6E) (Mastercard)"

        override val longDescription: String? = "Ingenico: Length of the variable length PayPass Third Party Data tag (9F6E)"
    }

    /**
     * The three Terminal Action Code references differ only in tag and description. Each is a
     * 5-byte value kept as raw hex.
     */
    object TerminalActionCodeDefault : AbstractTlvReference<HexString>(
        tag("DF03"), HexStringMapper,
        TlvDataLength.Fixed(5)
    ) {

        override val shortDescription = "Ingenico: Terminal Action Code Default"

    }
    object TerminalActionCodeDenial : AbstractTlvReference<HexString>(
        tag("DF04"), HexStringMapper,
        TlvDataLength.Fixed(5)
    ) {

        override val shortDescription = "Ingenico: Terminal Action Code Denial"

    }
    object TerminalActionCodeOnline : AbstractTlvReference<HexString>(
        tag("DF05"), HexStringMapper,
        TlvDataLength.Fixed(5)
    ) {

        override val shortDescription = "Ingenico: Terminal Action Code Online"

    }

    /**
     * Fixed at 20 bytes. The default below supplies ten 4-digit hex groups, or 40 hex digits,
     * which is exactly 20 bytes and so matches the declared length.
     */
    object AuthorizationResponseCodeList : AbstractTlvReference<HexString>(
        tag("DF16"), HexStringMapper,
        TlvDataLength.Fixed(20)
    ) {
        override val shortDescription: String = "Ingenico: Authorisation Response Code (ARC) Configuration List"
        override val longDescription: String? =
            "Authorisation response code list defined by the acquirer (updated due to online processing)"

        fun default() =
             tlvFromValue(hex("5931 5A31 5932 5A32 5933 5A33 3030 3035 3031 3034"))
    }

    /**
     * Three helpers build this one-byte item with the values 00, 01 and 02, one for each outcome
     * named by the helper.
     */
    object ResultOfOnlineProcess : AbstractTlvReference<HexString>(
        tag("DF39"), HexStringMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Result of Online Process (Mandatory)"

        fun processedOffline() =
            tlvFromValue(hex("00"))

        fun onlineCompleted() =
            tlvFromValue(hex("01"))

        fun unableToGoOnline() =
            tlvFromValue(hex("02"))
    }

    /**
     * The random-selection references encode numbers through NumberMapper into fixed widths: 4
     * bytes for the threshold and 1 byte for each percentage. Each zero() helper builds the item
     * with the value 0.
     */
    object ThresholdForRandomSelection : AbstractTlvReference<Long>(
        tag("DF07"), NumberMapper, TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String = "Ingenico: Threshold for Random Selection"
        fun zero() =
            tlvFromValue(0)
    }

    object TargetPercentageForRandomSelection : AbstractTlvReference<Long>(
        tag("DF08"), NumberMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Target Percentage for Random Selection"
        fun zero() =
            tlvFromValue(0)
    }

    object MaximumTargetPercentageForRandomSelection : AbstractTlvReference<Long>(
        tag("DF09"), NumberMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Maximum Target Percentage for Random Selection"
        fun zero() =
            tlvFromValue(0)
    }

    /**
     * The default() helper encodes 60 into the item's fixed 2 bytes through NumberMapper.
     */
    object UnpredictableNumberRange : AbstractTlvReference<Long>(
        tag("DF44"), NumberMapper, TlvDataLength.Fixed(2)
    ) {
        override val shortDescription: String = "Ingenico: Unpredictable Number Range (AmericanExpress)"
        fun default() =
            tlvFromValue(60)
    }

    /**
     * Flexible length lets the DOL have any size. Both helpers produce the same bytes, so choosing
     * one over the other changes nothing in the output.
     */
    object DefaultDDol : AbstractTlvReference<HexString>(
        tag("DF15"), HexStringMapper, TlvDataLength.Flexible
    ) {
        override val shortDescription: String = "Ingenico: Default DDOL"
        override val longDescription: String? = "Default value for DOL used during card authentication"
        fun defaultAmericanExpress() =
            tlvFromValue(hex("9F37049F02065F2A029F6905")) // valid for american express
        fun defaultMastercard() =
            tlvFromValue(hex("9F37049F02065F2A029F6905")) // valid for mastercard
    }

    /**
     * Flexible-length DOL; the Mastercard helper supplies a three-byte value.
     */
    object DefaultTDol : AbstractTlvReference<HexString>(
        tag("DF18"), HexStringMapper, TlvDataLength.Flexible
    ) {
        override val shortDescription: String = "Ingenico: Default TDOL"
        override val longDescription: String? = "Default value for DOL used for cryptogram generation"
        fun defaultMastercard() =
            tlvFromValue(hex("9F0802")) // valid for mastercard
    }

    /**
     * Two-byte fixed item; emvModeAndOda() builds it from the preset bytes 2200.
     */
    object CombinationOptions : AbstractTlvReference<HexString>(
        tag("DF8420"), HexStringMapper, TlvDataLength.Fixed(2)
    ) {
        override val shortDescription: String = "Ingenico: Combination Options (Jcb)"
        override val longDescription: String? = "Defines some acquirer options for the combination, e.g. modes supported."
        fun emvModeAndOda() =
            tlvFromValue(hex("2200"))
    }


    /**
     * ReaderRiskParameter: Indicate risk parameters to use.
     */
    object ReaderRiskParameterRecord : AbstractTlvReference<HexString>(
        tag("DF6B"), HexStringMapper, TlvDataLength.Flexible
    ) {
        /**
         * fromValues concatenates its arguments in order without checking their sizes, and the
         * length is Flexible. The position of each field in the record therefore depends on the
         * caller passing correctly sized hex, and a shorter transactionLimit would shift every
         * field after it.
         */
        override val shortDescription: String = "Ingenico: Reader Risk Parameter Record"
        /**
         * Builds the record from a fixed prefix, the transaction limit, the CVM required limit,
         * zero padding and the terminal transaction qualifiers.
         */
        fun fromValues(transactionLimit: HexString, cvmRequiredLimit: HexString, terminalTransactionQualifiers: HexString) =
            tlvFromValue(hex("017EE002").plus(transactionLimit).plus(cvmRequiredLimit).plus(0.toHexString(4)).plus(terminalTransactionQualifiers))
    }

    /**
     * Indicate Terminal interchange profile.
     */
    object TerminalInterchangeProfile : AbstractTlvReference<HexString>(
        tag("DF8421"), HexStringMapper, TlvDataLength.Fixed(3)
    ) {
        override val shortDescription: String = "Terminal Interchange Profile (Jcb)"
        override val longDescription: String? = "Defines some acquirer options for the combination, e.g. modes supported."
        /**
         * The two helpers differ only in the first of the three bytes, 73 versus 53.
         */
        fun pinsAndSignature() =
            tlvFromValue(hex("730000"))
        fun offlinePinsAndSignature() =
           tlvFromValue(hex("530000"))

    }

    /**
     * Reference to Threshold for Random Selection
     *
     * **Specific to JCB**
     */
    object JcbThresholdForRandomSelection : AbstractTlvReference<Long>(
        tag("DF8422"), NumberMapper, TlvDataLength.Fixed(6)
    ) {
        /**
         * The JCB threshold is wider than the generic one at DF07: 6 bytes instead of 4.
         */
        override val shortDescription: String = "Ingenico: Threshold for Random Selection (Jcb)"
        fun zero() =
            tlvFromValue(0)
    }


    /**
     * Reference to Target Percentage for Random Selection
     *
     * **Specific to JCB**
     *
     * Present if the Combination supports Random Transaction Selection (EMV Mode only).
     */
    object JcbTargetPercentageForRandomSelection : AbstractTlvReference<Long>(
        tag("DF8423"), NumberMapper, TlvDataLength.Fixed(1)
    ) {
        /**
         * One-byte percentage; zero() builds it with the value 0.
         */
        override val shortDescription: String = "Ingenico: Target Percentage for Random Selection (Jcb)"
        override val longDescription: String? = "Present if the Combination supports Random Transaction Selection (EMV Mode only)."
        fun zero() =
            tlvFromValue(0)
    }


    /**
     * The four CVM capability references are one-byte hex items, and each unused() helper fills
     * the byte with 00.
     */
    object MastercardMagstripeCvmCapabilityCvmRequired : AbstractTlvReference<HexString>(
        tag("DF8403"), HexStringMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Magstripe Cvm Capability - Cvm Required (Mastercard)"
        override val longDescription: String? = "Mstripe CVM capability (CVM required): if M/Stripe card and amount above CVM Limit. The format is different from the EMV one, and it is possible to only indicate one CVM."
        fun unused() =
            tlvFromValue(hex("00"))
    }

    object MastercardMagstripeCvmCapabilityNoCvmRequired : AbstractTlvReference<HexString>(
        tag("DF8404"), HexStringMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Magstripe Cvm Capability - No Cvm Required (Mastercard)"
        override val longDescription: String? = "Mstripe CVM capability (CVM not required): if M/Stripe card and amount below CVM Limit. The format is different from the EMV one, and it is possible to only indicate one CVM."
        fun unused() =
            tlvFromValue(hex("00"))
    }


    /**
     * Flexible-length DOL whose default holds three bytes.
     */
    object MastercardDefaultUDol : AbstractTlvReference<HexString>(
        tag("DF54"), HexStringMapper, TlvDataLength.Flexible
    ) {
        override val shortDescription: String = "Ingenico: Default UDOL (Mastercard)"
        override val longDescription: String? = "Mstripe default value for DOL used"
        fun default() =
            tlvFromValue(hex("9F6A04"))
    }

    object MastercardCvmCapabilityCvmRequired : AbstractTlvReference<HexString>(
        tag("DF8401"), HexStringMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Cvm Capability - Cvm Required (Mastercard)"
        override val longDescription: String? = "Mchip CVM capability (CVM required): if M/Chip card and amount above CVM Limit. Format is the same as EMV Terminal Capabilities Byte 2."
        fun unused() =
            tlvFromValue(hex("00"))
    }


    object MastercardCvmCapabilityNoCvmRequired : AbstractTlvReference<HexString>(
        tag("DF8402"), HexStringMapper, TlvDataLength.Fixed(1)
    ) {
        override val shortDescription: String = "Ingenico: Magstripe Cvm Capability - No Cvm Required (Mastercard)"
        override val longDescription: String? = "Mchip CVM capability (CVM not required): if M/Chip card and amount below CVM Limit. Format is the same as EMV Terminal Capabilities Byte 2."
        fun unused() =
            tlvFromValue(hex("00"))
    }

    /**
     * BCD packs two decimal digits into each byte, so the 6 fixed bytes hold 12 digits. zero()
     * gives the lowest value, and max() gives 999999999999, twelve nines, the largest value that
     * fits.
     */
    object MastercardContactlessTransactionLimitOdcvm : AbstractTlvReference<Long>(
        tag("DF8405"), BcdNumberMapper, TlvDataLength.Fixed(6)
    ) {
        override val shortDescription: String = "Ingenico: Contactless Transaction Limit using Odcvm (Mastercard)"
        fun zero() =
            tlvFromValue(0)

        fun max() =
            tlvFromValue(999999999999)
    }


}
