/*
 * Catalogues EMV data elements as singleton references. Each reference binds a TLV tag to a
 * mapper, which converts raw bytes to a typed value and back, and to a length rule for the value
 * (Fixed, Ranged or Flexible). Most references hold only their descriptions and reuse shared
 * mappers such as BcdNumberMapper, NumberMapper, HexStringMapper and AsciiMapper. Four of them
 * define nested enums with their own mappers, which decode a byte either by exact match or after a
 * bit mask. Several references add factory methods that build ready-made TlvPrimitiveItems from
 * constant values through tlvFromValue. TransactionSequenceCounter also carries the wrap-around
 * rule for its counter.
 */
package io.mpos.tlv.references

import io.mpos.util.toHexString
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toInt
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.TlvTag
import io.mpos.tlv.items.tag
import io.mpos.platform.datetime.Date

/**
 * Namespace object with no state of its own apart from the lazily built sensitive-tag list. Every
 * nested object is a stateless singleton, so any code can share a reference freely.
 */
object Emv {
    /**
     * Tags whose values are cardholder data: PAN, track data, cardholder name and expiry date.
     * TlvItem.isPrivateOrSensitive reports items with these tags.
     */
    val tagsWithSensitiveData: List<TlvTag> by lazy {
        // The list is built on first access and then reused. Four entries come from reference
        // objects below. The other four are written as raw tags because no reference object in
        // this file declares them, so declaring one later would let that entry point at the new
        // object instead.
        listOf(
            Pan.tag,
            Track2EquivalentData.tag,
            CardHolderName.tag,
            ApplicationExpirationDate.tag,
            tag("56"),
            tag("9F1F"),
            tag("9F20"),
            tag("9F6B")
        )
    }

    /**
     * Two bytes decoded with BcdNumberMapper yield a number, such as the 978 named in the
     * description.
     */
    object CurrencyCode : AbstractTlvReference<Long>(
            tag("5F2A"),
            BcdNumberMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Currency code"
        override val longDescription = "Indicates the currency code of the transaction according to ISO 4217, for example 978 for Euro"
    }

    /**
     * A single BCD byte holds the exponent, so the decoded Long is expected to be a small digit
     * count.
     */
    object CurrencyExponent : AbstractTlvReference<Long>(
            tag("5F36"),
            BcdNumberMapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Transaction Currency Exponent"
        override val longDescription = "Identifies the decimal point position from the right of the transaction amount according to ISO 4217"
    }

    /**
     * The value type is the nested enum, so only codes listed in Type can be read or written
     * through this reference.
     */
    object TransactionType : AbstractTlvReference<TransactionType.Type>(
            tag("9C"),
            Mapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Transaction Type"
        override val longDescription = "Indicates the type of financial transaction, represented by the first two digits of the ISO 8583:1987 Processing Code"

        /**
         * The raw value is kept as a HexString, so matching in Mapper relies on HexString equality
         * rather than on numeric comparison.
         */
        enum class Type(
                val raw: HexString) {

            Purchase(raw = hex("00")),
            Refund(raw = hex("20"));
        }

        /**
         * Private, so callers reach it only through this reference's own conversions.
         */
        private object Mapper : TlvMapper<Type> {
            /**
             * Linear search over the enum entries. A raw value equal to hex("20") yields Refund,
             * and any code not listed (for example hex("01")) yields null rather than an error.
             */
            override fun toValue(rawData: HexString): Type? {
                return Type.values().find { it.raw == rawData }
            }

            /**
             * Writes back the exact raw HexString that toValue matches, so a round trip returns
             * the same entry.
             */
            override fun fromValue(value: Type): HexString {
                return value.raw
            }
        }
    }

    /**
     * Amount as BCD in six bytes. The binary form of the same amount is AuthorizedAmountBinary
     * under tag 81.
     */
    object AuthorizedAmount : AbstractTlvReference<Long>(
            tag("9F02"),
            BcdNumberMapper,
            TlvDataLength.Fixed(6)
    ) {
        override val shortDescription = "Amount, Authorized (Numeric)"
        override val longDescription = "Authorised amount of the transaction (excluding adjustments)"
    }

    /**
     * Same layout as AuthorizedAmount (BCD in six bytes), but the tag is 9F03, for the secondary
     * amount.
     */
    object OtherAmount : AbstractTlvReference<Long>(
            tag("9F03"),
            BcdNumberMapper,
            TlvDataLength.Fixed(6)
    ) {
        override val shortDescription = "Amount, Other (Numeric)"
        override val longDescription = "Secondary amount associated with the transaction representing a cashback amount"
    }

    /**
     * Same described amount as AuthorizedAmount, but decoded with NumberMapper over four bytes
     * instead of BcdNumberMapper over six. Code that fills both tags has to encode the one amount
     * twice.
     */
    object AuthorizedAmountBinary : AbstractTlvReference<Long>(
            tag("81"),
            NumberMapper,
            TlvDataLength.Fixed(4)
    ) {
        override val shortDescription = "Amount, Authorised (Binary)"
        override val longDescription = "Authorised amount of the transaction (excluding adjustments)"
    }

    /**
     * Binary counterpart of OtherAmount: four bytes through NumberMapper rather than six bytes of
     * BCD.
     */
    object OtherAmountBinary : AbstractTlvReference<Long>(
            tag("9F04"),
            NumberMapper,
            TlvDataLength.Fixed(4)
    ) {
        override val shortDescription = "Amount, Other (Binary)"
        override val longDescription = "Secondary amount associated with the transaction representing a cashback amount"
    }

    /**
     * Three bytes map to a Date through DateMapper. The time of day travels separately in
     * TransactionTime.
     */
    object TransactionDate : AbstractTlvReference<Date>(
            tag("9A"),
            DateMapper,
            TlvDataLength.Fixed(3)
    ) {
        override val shortDescription = "Transaction Date"
        override val longDescription = "Local date that the transaction was authorised (yyMMdd)"
    }

    /**
     * Also maps three bytes to a Date, but through TimeMapper. Date and time therefore arrive as
     * two separate items of the same Kotlin type.
     */
    object TransactionTime : AbstractTlvReference<Date>(
            tag("9F21"),
            TimeMapper,
            TlvDataLength.Fixed(3)
    ) {
        override val shortDescription = "Transaction Time"
        override val longDescription = "Local time at which the transaction was performed (HHmmss)"
    }

    /**
     * Two bytes decoded with BcdNumberMapper, the same layout as CurrencyCode.
     */
    object TerminalCountryCode : AbstractTlvReference<Long>(
            tag("9F1A"),
            BcdNumberMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Terminal Country Code"
        override val longDescription = "Indicates the country of the terminal, represented according to ISO 3166"
    }

    /**
     * Eight bytes read through AsciiMapper, so the identifier is handled as an eight-character
     * string.
     */
    object TerminalIdentification : AbstractTlvReference<String>(
            tag("9F1C"),
            AsciiMapper,
            TlvDataLength.Fixed(8)
    ) {
        override val shortDescription = "Terminal Identification"
        override val longDescription = "Designates the unique location of a Terminal at a merchant"
    }

    /**
     * The value stays as raw hex because it is a bit field. The factory methods below supply fixed
     * three-byte settings.
     */
    object TerminalCapabilities : AbstractTlvReference<HexString>(
            tag("9F33"),
            HexStringMapper,
            TlvDataLength.Fixed(3)
    ) {
        override val shortDescription = "Terminal Capabilities"
        override val longDescription = "Indicates the card data input, CVM, and security capabilities of the terminal"

        /**
         * Each call builds a new item from the constant three-byte value through tlvFromValue. The
         * six hex digits make three bytes, which matches Fixed(3).
         */
        fun offlinePinAndSignature(): TlvPrimitiveItem = tlvFromValue(hex("E0B8C8"))

        /**
         * Same shape as offlinePinAndSignature: a three-byte constant turned into a fresh item on
         * each call.
         */
        fun offlinePinPlaintextAndSignature(): TlvPrimitiveItem = tlvFromValue(hex("E0E8C8"))

        /**
         * Another three-byte preset. Its bytes are passed unchanged to tlvFromValue.
         */
        fun pinsAndSignature(): TlvPrimitiveItem = tlvFromValue(hex("E0F8C8"))
    }

    /**
     * Five-byte bit field kept as raw hex, so callers build or compare it byte for byte.
     */
    object AdditionalTerminalCapabilities : AbstractTlvReference<HexString>(
            tag("9F40"),
            HexStringMapper,
            TlvDataLength.Fixed(5)
    ) {
        override val shortDescription = "Additional Terminal Capabilities"
        override val longDescription = "Indicates the data input and output capabilities of the terminal"

        /**
         * Builds an item from a constant of ten hex digits, five bytes, matching Fixed(5).
         */
        fun tlvGenericIngenico(): TlvPrimitiveItem = tlvFromValue(hex("F000F0A001"))
    }

    /**
     * One-byte value kept as raw hex. The description strings call it a status, while the object
     * is named TerminalType.
     */
    object TerminalType : AbstractTlvReference<HexString>(
            tag("9F35"),
            HexStringMapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Terminal Status"
        override val longDescription = "Indicates the environment of the terminal, its communications capability, and its operational control"

        /**
         * One-byte preset built through tlvFromValue on each call.
         */
        fun tlvAttendedOfflineWithOnlineCapability(): TlvPrimitiveItem = tlvFromValue(hex("22"))
    }

    /**
     * Four bytes through NumberMapper, the binary number layout, not BCD.
     */
    object TerminalFloorLimit : AbstractTlvReference<Long>(
            tag("9F1B"),
            NumberMapper,
            TlvDataLength.Fixed(4)
    ) {
        override val shortDescription = "Terminal Floor Limit"
        override val longDescription = "Indicates the floor limit in the terminal in conjunction with the AID"
    }

    /**
     * The length may be 5 to 16 bytes inclusive, so values of different lengths pass the same
     * reference.
     */
    object DedicatedFileName : AbstractTlvReference<HexString>(
            tag("84"),
            HexStringMapper,
            TlvDataLength.Ranged(5..16)
    ) {
        override val shortDescription = "Dedicated File (DF) Name"
        override val longDescription = "Identifies the name of the DF as described in ISO/IEC 7816-4"
    }

    /**
     * Same 5..16 byte rule as DedicatedFileName. The AID read from the card uses tag 4F.
     */
    object ApplicationIdentifierCard : AbstractTlvReference<HexString>(
            tag("4F"),
            HexStringMapper,
            TlvDataLength.Ranged(5..16)
    ) {
        override val shortDescription = "Application Identifier (AID) - Card"
        override val longDescription = "Identifies the application as described in ISO/IEC 7816-5"
    }

    /**
     * Terminal-side AID under tag 9F06, with the same length rule as the card-side
     * ApplicationIdentifierCard.
     */
    object ApplicationIdentifierTerminal : AbstractTlvReference<HexString>(
            tag("9F06"),
            HexStringMapper,
            TlvDataLength.Ranged(5..16)
    ) {
        override val shortDescription = "Application Identifier (AID) - Terminal"
        override val longDescription = "Identifies the application as described in ISO/IEC 7816-5"
    }

    /**
     * AsciiMapper turns the 1 to 16 bytes into a string. An empty label falls outside the range.
     */
    object ApplicationLabel : AbstractTlvReference<String>(
            tag("50"),
            AsciiMapper,
            TlvDataLength.Ranged(1..16)
    ) {
        override val shortDescription = "Application Label"
        override val longDescription = "Mnemonic associated with the AID according to ISO/IEC 7816-5"
    }

    /**
     * Same 1..16 byte ASCII rule as ApplicationLabel, under tag 9F12.
     */
    object ApplicationPreferredLabel : AbstractTlvReference<String>(
            tag("9F12"),
            AsciiMapper,
            TlvDataLength.Ranged(1..16)
    ) {
        override val shortDescription = "Application Preferred Name"
        override val longDescription = "Preferred mnemonic associated with the AID"
    }

    /**
     * Listed in tagsWithSensitiveData. Values of 2 to 26 bytes are read as ASCII text.
     */
    object CardHolderName : AbstractTlvReference<String>(
            tag("5F20"),
            AsciiMapper,
            TlvDataLength.Ranged(2..26)
    ) {
        override val shortDescription = "Cardholder Name"
        override val longDescription = "Indicates cardholder name according to ISO 7813"
    }

    /**
     * Five-byte bit field kept as raw hex. Individual flags are not decoded here.
     */
    object TerminalVerificationResults : AbstractTlvReference<HexString>(
            tag("95"),
            HexStringMapper,
            TlvDataLength.Fixed(5)
    ) {
        override val shortDescription = "Terminal Verification Results (TVR)"
        override val longDescription = "Status of the different functions from the Terminal perspective. The Terminal Verification Results is coded according to Annex C.5 of [EMV Book 3]"
    }

    /**
     * Eight bytes kept as raw hex. No typed meaning is attached.
     */
    object ApplicationCryptogram : AbstractTlvReference<HexString>(
            tag("9F26"),
            HexStringMapper,
            TlvDataLength.Fixed(8)
    ) {
        override val shortDescription = "Application Cryptogram (AC)"
        override val longDescription = "Cryptogram returned by the ICC in response of the GENERATE AC or RECOVER AC command"
    }

    /**
     * Typed as the Cvm enum, so only the method part of the three-byte value is exposed and the
     * remaining bytes are dropped on read.
     */
    object CardholderVerificationMethodResults : AbstractTlvReference<CardholderVerificationMethodResults.Cvm>(
            tag("9F34"),
            Mapper,
            TlvDataLength.Fixed(3)
    ) {
        override val shortDescription = "Cardholder Verification Method (CVM) Results"
        override val longDescription = "Indicates the results of the last CVM performed"

        enum class Cvm(@JvmField val raw: Int) {
            PinOfflineEnciphered(raw = 0x04),
            PinOfflineEncipheredAndSignature(raw = 0x05),
            PinOfflinePlaintext(raw = 0x01),
            PinOfflinePlaintextAndSignature(raw = 0x03),
            PinOnlineEnciphered(raw = 0x02),
            Signature(raw = 0x1E),
            NoCvm(raw = 0x1F),
            Unknown(raw = 0x3F)
        }

        /**
         * Converts between the three-byte results value and a single Cvm entry.
         */
        object Mapper : TlvMapper<Cvm> {
            /**
             * Reads the element at index 0 of the raw data and keeps its low six bits, so the two
             * top bits never affect the result. For example, a first element worth 0x44 masks to
             * 0x04 and gives PinOfflineEnciphered, and one worth 0x5F masks to 0x1F and gives
             * NoCvm. Codes without an entry, such as 0x06, give null.
             */
            override fun toValue(rawData: HexString): Cvm? {
                return when (rawData.get(0).toInt() and 0b0011_1111) {
                    Cvm.PinOfflineEnciphered.raw -> Cvm.PinOfflineEnciphered
                    Cvm.PinOfflineEncipheredAndSignature.raw -> Cvm.PinOfflineEncipheredAndSignature
                    Cvm.PinOfflinePlaintext.raw -> Cvm.PinOfflinePlaintext
                    Cvm.PinOfflinePlaintextAndSignature.raw -> Cvm.PinOfflinePlaintextAndSignature
                    Cvm.PinOnlineEnciphered.raw -> Cvm.PinOnlineEnciphered
                    Cvm.Signature.raw -> Cvm.Signature
                    Cvm.NoCvm.raw -> Cvm.NoCvm
                    Cvm.Unknown.raw -> Cvm.Unknown
                    else -> null
                }
            }

            /**
             * Appends two zero bytes after the encoded method code. If raw encodes as one byte,
             * Signature (0x1E) becomes "1E" followed by "0000", filling the three bytes Fixed(3)
             * expects. Anything read from the second and third bytes is lost on a round trip.
             */
            override fun fromValue(value: Cvm): HexString {
                return value.raw.toHexString() + hex("0000")
            }
        }
    }

    /**
     * Typed as the enum, so only the two highest bits of the byte are carried through this
     * reference.
     */
    object CryptogramInformationData : AbstractTlvReference<CryptogramInformationData.Type>(
            tag("9F27"),
            Mapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Cryptogram Information Data (CID)"
        override val longDescription = "Indicates the type of cryptogram and the actions to be performed by the terminal"

        @Suppress("EnumEntryName")
        enum class Type(val raw: Int) {
            /**
             * The binary literals are grouped oddly, but their values are 0x00 for AAC, 0x40 for
             * TC and 0x80 for ARQC. Each uses only the two high bits, which is what the mask in
             * Mapper keeps.
             */
            AAC(raw = 0b000_000_00),
            TC(raw = 0b01_00_0000),
            ARQC(raw = 0b1_000_0000)
        }

        @Suppress("HasPlatformType")
        object Mapper : TlvMapper<Type> {
            /**
             * Converts the whole raw value to an Int and keeps bits 8 and 7. For example, 0x9A
             * masks to 0x80 and gives ARQC, and 0x41 masks to 0x40 and gives TC. 0xC0 masks to
             * itself and matches no entry, so the result is null.
             */
            override fun toValue(rawData: HexString): Type? {
                return when (rawData.toInt() and BITS_8_AND_7) {
                    Type.AAC.raw -> Type.AAC
                    Type.TC.raw -> Type.TC
                    Type.ARQC.raw -> Type.ARQC
                    else -> null
                }
            }

            /**
             * Emits only the two high bits with the low six bits at zero. Any other flags in the
             * original byte are not restored.
             */
            override fun fromValue(value: Type): HexString {
                return value.raw.toHexString()
            }

            /**
             * 0xC0: selects bits 8 and 7 of the byte.
             */
            private const val BITS_8_AND_7 = 0b11_00_0000
        }
    }

    /**
     * Typed as EntryMode, so only the four listed codes can be read or written.
     */
    object PosEntryMode : AbstractTlvReference<PosEntryMode.EntryMode>(
            tag("9F39"),
            Mapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Point-of-Service (POS) Entry Mode"
        override val longDescription = "Indicates the method by which the PAN was entered, according to the first two digits of the ISO 8583:1987 POS Entry Mode"

        /**
         * Raw values are whole bytes compared without masking.
         */
        enum class EntryMode(
                val raw: Int) {
            Magstripe(raw = 0x90),
            Emv(raw = 0x05),
            ContactlessEmv(raw = 0x07),
            ContactlessMagstripe(raw = 0x91)
        }

        object Mapper : TlvMapper<EntryMode> {
            /**
             * Exact comparison of the whole byte. 0x05 gives Emv, 0x91 gives ContactlessMagstripe,
             * and any unlisted code, including 0x06, gives null.
             */
            override fun toValue(rawData: HexString): EntryMode? {
                return when (rawData.toInt()) {
                    EntryMode.Magstripe.raw -> EntryMode.Magstripe
                    EntryMode.Emv.raw -> EntryMode.Emv
                    EntryMode.ContactlessEmv.raw -> EntryMode.ContactlessEmv
                    EntryMode.ContactlessMagstripe.raw -> EntryMode.ContactlessMagstripe
                    else -> null
                }
            }

            /**
             * Encodes the enum's raw Int back to hex, the inverse of toValue for the four listed
             * codes.
             */
            override fun fromValue(value: EntryMode): HexString {
                return value.raw.toHexString()
            }
        }
    }

    /**
     * Two bytes kept as raw hex. No arithmetic is done on the counter here.
     */
    object ApplicationTransactionCounter : AbstractTlvReference<HexString>(
            tag("9F36"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Application Transaction Counter (ATC)"
        override val longDescription = "Counter maintained by the application in the ICC (incrementing the ATC is managed by the ICC)"
    }

    /**
     * Read with BcdNumberMapper from 2 to 4 bytes. incrementAndHandleOverflow keeps the next value
     * inside SEQUENCE_COUNTER_RANGE.
     */
    object TransactionSequenceCounter : AbstractTlvReference<Long>(
            tag("9F41"),
            BcdNumberMapper,
            TlvDataLength.Ranged(2..4)
    ) {
        override val shortDescription = "Transaction Sequence Counter"
        override val longDescription = "Counter maintained by the terminal that is incremented by one for each transaction"

        /**
         * Inclusive range 1 to 99999999, the largest value written with eight decimal digits. Zero
         * is excluded, so a wrapped counter restarts at 1.
         */
        private val SEQUENCE_COUNTER_RANGE = 1L..99999999L

        /**
         * A null counter counts as 0, so the first result is 1. 41 becomes 42, and 99999999
         * becomes 100000000, which is outside the range, so the result is 1. Any input whose
         * successor falls outside the range, including negative values such as -5 (next -4), also
         * yields 1.
         */
        fun incrementAndHandleOverflow(counter: Long?): Long {
            val next = (counter ?: 0) + 1L
            return if (next in SEQUENCE_COUNTER_RANGE) next else SEQUENCE_COUNTER_RANGE.first
        }
    }

    /**
     * Listed in tagsWithSensitiveData. Ranged(0..19) accepts an empty value as well as up to 19
     * bytes of raw hex.
     */
    object Track2EquivalentData : AbstractTlvReference<HexString>(
            tag("57"),
            HexStringMapper,
            TlvDataLength.Ranged(0..19)
    ) {
        override val shortDescription = "Track 2 Equivalent Data"
        override val longDescription = "Contains the data objects of the track 2, in accordance with [ISO/IEC 7813], excluding start sentinel, end sentinel, and LRC"
    }

    /**
     * Listed in tagsWithSensitiveData. The PAN is kept as raw hex of 0 to 10 bytes rather than
     * converted to text, so an empty value passes the length rule.
     */
    object Pan : AbstractTlvReference<HexString>(
            tag("5A"),
            HexStringMapper,
            TlvDataLength.Ranged(0..10)
    ) {
        override val shortDescription = "Application Primary Account Number (PAN)"
        override val longDescription = "Valid cardholder account number"
    }

    /**
     * One byte kept as raw hex.
     */
    object PanSequenceNumber : AbstractTlvReference<HexString>(
            tag("5F34"),
            HexStringMapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Application Primary Account Number (PAN) Sequence Number (PSN)"
        override val longDescription = "Identifies and differentiates cards with the same PAN"
    }

    /**
     * Flexible length: the script template is passed through as raw hex of any size, with no
     * parsing of its contents here.
     */
    object IssuerScriptTemplate1 : AbstractTlvReference<HexString>(
            tag("71"),
            HexStringMapper,
            TlvDataLength.Flexible
    ) {
        override val shortDescription = "Issuer Script Template 1"
        override val longDescription = "Contains proprietary issuer data for transmission to the ICC before the second GENERATE AC command"
    }

    /**
     * Same Flexible, raw-hex handling as IssuerScriptTemplate1, under tag 72.
     */
    object IssuerScriptTemplate2 : AbstractTlvReference<HexString>(
            tag("72"),
            HexStringMapper,
            TlvDataLength.Flexible
    ) {
        override val shortDescription = "Issuer Script Template 2"
        override val longDescription = "Contains proprietary issuer data for transmission to the ICC after the second GENERATE AC command"
    }

    /**
     * Six bytes kept as raw hex. default() supplies a value of that exact length.
     */
    object AuthorizationCode : AbstractTlvReference<HexString>(
            tag("89"),
            HexStringMapper,
            TlvDataLength.Fixed(6)
    ) {
        override val shortDescription = "Authorization Code"
        override val longDescription = "Value generated by the authorisation authority for an approved transaction"

        /**
         * Twelve hex digits make six bytes, matching Fixed(6). A fresh item is built on each call.
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("000000000000"))
    }

    /**
     * AsciiMapper turns the two bytes into a two-character string, so response codes are compared
     * as text.
     */
    object AuthorizationResponseCode : AbstractTlvReference<String>(
            tag("8A"),
            AsciiMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Authorization Response Code"
        override val longDescription = "Code that defines the disposition of a message"

        /**
         * "00" is two ASCII characters, two bytes, which matches Fixed(2). genericDecline builds
         * "05" the same way.
         */
        fun approved(): TlvPrimitiveItem = tlvFromValue("00")
        fun genericDecline(): TlvPrimitiveItem = tlvFromValue("05")
    }

    /**
     * 8 to 16 bytes kept as raw hex.
     */
    object IssuerAuthenticationData : AbstractTlvReference<HexString>(
            tag("91"),
            HexStringMapper,
            TlvDataLength.Ranged(8..16)
    ) {
        override val shortDescription = "Issuer Authentication Data"
        override val longDescription = "Data sent to the ICC for online issuer authentication"
    }

    /**
     * Up to 32 bytes of raw hex. The lower bound of 0 accepts an empty value.
     */
    object IssuerApplicationData : AbstractTlvReference<HexString>(
            tag("9F10"),
            HexStringMapper,
            TlvDataLength.Ranged(0..32)
    ) {
        override val shortDescription = "Issuer Application Data"
        override val longDescription = "Contains proprietary application data for transmission to the issuer in an online transaction"
    }

    /**
     * Up to 252 bytes kept as raw hex. The list entries are not parsed here.
     */
    object CardholderVerificationMethodList : AbstractTlvReference<HexString>(
            tag("8E"),
            HexStringMapper,
            TlvDataLength.Ranged(0..252)
    ) {
        override val shortDescription = "Cardholder Verification Method (CVM) List"
        override val longDescription = "Identifies a method of verification of the cardholder supported by the application"
    }

    /**
     * Two-byte bit field kept as raw hex.
     */
    object ApplicationInterchangeProfile : AbstractTlvReference<HexString>(
            tag("82"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Application Interchange Profile (AIP)"
        override val longDescription = "Indicates the capabilities of the card to support specific functions in the application"
    }

    /**
     * Two-byte bit field kept as raw hex.
     */
    object TransactionStatusInformation : AbstractTlvReference<HexString>(
            tag("9B"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Transaction Status Information (TSI)"
        override val longDescription = "Indicates the functions performed in a transaction"
    }

    /**
     * Four bytes kept as raw hex.
     */
    object UnpredictableNumber : AbstractTlvReference<HexString>(
            tag("9F37"),
            HexStringMapper,
            TlvDataLength.Fixed(4)
    ) {
        override val shortDescription = "Unpredictable Number (UN)"
        override val longDescription = "Value to provide variability and uniqueness to the generation of a cryptogram"
    }

    /**
     * Listed in tagsWithSensitiveData. Unlike TransactionDate, it stays as raw hex and is not
     * converted to a Date.
     */
    object ApplicationExpirationDate : AbstractTlvReference<HexString>(
            tag("5F24"),
            HexStringMapper,
            TlvDataLength.Fixed(3)
    ) {
        override val shortDescription = "Application Expiration Date"
        override val longDescription = "Date after which application expires"
    }

    /**
     * Same three-byte raw-hex layout as ApplicationExpirationDate, but this tag is not in
     * tagsWithSensitiveData.
     */
    object ApplicationEffectiveDate : AbstractTlvReference<HexString>(
            tag("5F25"),
            HexStringMapper,
            TlvDataLength.Fixed(3)
    ) {
        override val shortDescription = "Application Effective Date"
        override val longDescription = "Date from which the application may be used"
    }

    /**
     * Two bytes kept as raw hex rather than decoded as a number.
     */
    object ServiceCode : AbstractTlvReference<HexString>(
            tag("5F30"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Service Code"
        override val longDescription = "Service code as defined in ISO/IEC 7813 for track 1 and track 2"
    }

    /**
     * IssuerActionCodeDefault, Denial and Online share one layout: five bytes kept as raw hex,
     * under consecutive tags 9F0D, 9F0E and 9F0F.
     */
    object IssuerActionCodeDefault : AbstractTlvReference<HexString>(
            tag("9F0D"),
            HexStringMapper,
            TlvDataLength.Fixed(5)
    ) {
        override val shortDescription = "Issuer Action Code - Default"
        override val longDescription = "Specifies the issuer\u2019s conditions that cause a transaction to be rejected if it might have been approved online, but the terminal is unable to process the transaction online"
    }

    object IssuerActionCodeDenial : AbstractTlvReference<HexString>(
            tag("9F0E"),
            HexStringMapper,
            TlvDataLength.Fixed(5)
    ) {
        override val shortDescription = "Issuer Action Code - Denial"
        override val longDescription = "Specifies the issuer\u2019s conditions that cause the denial of a transaction without attempt to go online"
    }

    object IssuerActionCodeOnline : AbstractTlvReference<HexString>(
            tag("9F0F"),
            HexStringMapper,
            TlvDataLength.Fixed(5)
    ) {
        override val shortDescription = "Issuer Action Code - Online"
        override val longDescription = "Specifies the issuer\u2019s conditions that cause a transaction to be transmitted online"
    }

    /**
     * Two-byte bit field kept as raw hex.
     */
    object ApplicationUsageControl : AbstractTlvReference<HexString>(
            tag("9F07"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Application Usage Control (AUC)"
        override val longDescription = "Indicates issuer\u2019s specified restrictions on the geographic usage and services allowed for the application"
    }

    /**
     * The chip and terminal version numbers share the same two-byte raw-hex layout, under tags
     * 9F08 and 9F09.
     */
    object ApplicationVersionNumberChip : AbstractTlvReference<HexString>(
            tag("9F08"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Application Version Number - Chip"
        override val longDescription = "Version number assigned by the payment system for the application"
    }

    object ApplicationVersionNumberTerminal : AbstractTlvReference<HexString>(
            tag("9F09"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Application Version Number - Terminal"
        override val longDescription = "Version number assigned by the payment system for the application"
    }

    /**
     * One byte kept as raw hex. It is not applied when ApplicationPreferredLabel is decoded, since
     * that reference always uses AsciiMapper.
     */
    object IssuerCodeTableIndex : AbstractTlvReference<HexString>(
            tag("9F11"),
            HexStringMapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Issuer Code Table Index"
        override val longDescription = "Indicates the code table according to ISO/IEC 8859 for displaying the Application Preferred Name"
    }

    /**
     * Six bytes kept as raw hex. default() supplies a value of that length.
     */
    object AcquirerIdentifier : AbstractTlvReference<HexString>(
            tag("9F01"),
            HexStringMapper,
            TlvDataLength.Fixed(6)
    ) {
        override val shortDescription = "Acquirer Identifier"
        override val longDescription = "Uniquely identifies the acquirer within each payment system"

        /**
         * Builds a six-byte constant (twelve hex digits) through tlvFromValue, the same value
         * AuthorizationCode.default() uses.
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("000000000000"))
    }

    /**
     * Eight bytes kept as raw hex rather than read as text.
     */
    object InterfaceDeviceSerialNumber : AbstractTlvReference<HexString>(
            tag("9F1E"),
            HexStringMapper,
            TlvDataLength.Fixed(8)
    ) {
        override val shortDescription = "Interface Device (IFD) Serial Number"
        override val longDescription = "Unique and permanent serial number assigned to the IFD by the manufacturer"
    }

    /**
     * Unlike TerminalCountryCode, it stays as raw hex instead of being decoded with
     * BcdNumberMapper.
     */
    object IssuerCountryCode : AbstractTlvReference<HexString>(
            tag("5F28"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Issuer Country Code"
        override val longDescription = "Indicates the country of the issuer according to ISO 3166"
    }

    /**
     * Two bytes kept as raw hex.
     */
    object DataAuthenticationCode : AbstractTlvReference<HexString>(
            tag("9F45"),
            HexStringMapper,
            TlvDataLength.Fixed(2)
    ) {
        override val shortDescription = "Data Authentication Code"
        override val longDescription = "An issuer assigned value that is retained by the terminal during the verification process of the Signed Static Application Data"
    }

    /**
     * One byte kept as raw hex. Only shortDescription is overridden here.
     */
    object TransactionCategoryCode : AbstractTlvReference<HexString>(
            tag("9F53"),
            HexStringMapper,
            TlvDataLength.Fixed(1)
    ) {
        override val shortDescription = "Transaction Category Code"

        /**
         * One-byte constant matching Fixed(1), built into a fresh item on each call.
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("52"))
    }

    /**
     * Flexible length with AsciiMapper, so any length of text is accepted.
     */
    object MerchantNameAndLocation : AbstractTlvReference<String>(
            tag("9F4E"),
            AsciiMapper,
            TlvDataLength.Flexible
    ) {
        override val shortDescription = "Merchant Name and Location"

        /**
         * Builds an item whose value is the fixed text passed here. Flexible length means its 26
         * characters need no padding or truncation.
         */
        fun generic(): TlvPrimitiveItem = tlvFromValue("Merchant Name and Location")
    }
}
