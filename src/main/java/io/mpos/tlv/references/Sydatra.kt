package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.util.HexString

/**
 * The references to the Sydatra tag definitions, along with the meaningful descriptions.
 */
internal object Sydatra {

    /**
     * KSN Extension bytes that indicate the details of an encryption
     * (extended, how many digits are in the clear)
     */
    object KsnExtension : AbstractTlvReference<HexString>(tag("DFE001"), HexStringMapper) {

        /**
         * Tag DFE001. Like every reference in this object, no data length is passed to the base
         * class, unlike the Visa references.
         */
        override val shortDescription: String get() = "Sydatra: KSN Extension"

        override val longDescription: String
            get() = "KSN Extension bytes that indicate the details of an encryption (extended, how many digits are in the clear)"
    }

    /**
     * Encrypted Track2
     * be it with BPS encryption or normal TDES or any other flavor
     */
    object MagstripeTrack2 : AbstractTlvReference<String>(tag("DFE010"), AsciiMapper) {

        /**
         * Read through AsciiMapper, so the value is a String, while the contact variant IccTrack2
         * is typed as a HexString.
         */
        override val shortDescription: String get() = "Sydatra: Encrypted Track2 For Magstripe transaction"

        override val longDescription: String get() = "Encrypted Track2, be it with BPS encryption or normal TDES or any other flavor "
    }

    /**
     * Encrypted Track2
     * be it with BPS encryption or normal TDES or any other flavor
     */
    object IccTrack2 : AbstractTlvReference<HexString>(tag("DFE021"), HexStringMapper) {

        override val shortDescription: String get() = "Sydatra: Encrypted Track2 for Contact transactions"

        /**
         * This is the same long text as MagstripeTrack2, so only the short descriptions tell the
         * two tags apart.
         */
        override val longDescription: String get() = "Encrypted Track2, be it with BPS encryption or normal TDES or any other flavor "
    }

    /**
     * Version of Applied Terminal Configuration
     */
    object TerminalConfigurationVersion : AbstractTlvReference<HexString>(tag("DFE050"), HexStringMapper) {

        /**
         * DFE050 to DFE052 each carry the version of a different stored item: configuration,
         * resources and supplemental configuration.
         */
        override val shortDescription: String get() = "Sydatra: Version of Applied Terminal Configuration"

        /**
         * Overridden because the default longDescription would just repeat shortDescription.
         */
        override val longDescription: String get() = "The version of the terminal configuration currently stored on the device, if any"
    }

    /**
     * Version of Available Resources
     */
    object TerminalResourcesVersion : AbstractTlvReference<HexString>(tag("DFE051"), HexStringMapper) {

        override val shortDescription: String get() = "Sydatra: Version of Available Resources"

        override val longDescription: String get() = "The version of the available graphics resources currently stored on the device, if any"
    }

    /**
     * Version of Applied Start Transaction Supplemental Configuration
     */
    object TerminalStartTransactionSupplementalVersion : AbstractTlvReference<HexString>(tag("DFE052"), HexStringMapper) {

        override val shortDescription: String get() = "Sydatra: Version of Applied Start Transaction Supplemental Configuration"

        override val longDescription: String get() = "The version of the start transaction supplemental configuration currently stored on the device, if any"
    }

    /**
     * Supplemental TLV items that are needed on start transaction such as terminal country code, locale or CVM limit
     */
    object TerminalStartTransactionSupplementalTlv : AbstractTlvReference<HexString>(tag("DFE053"), HexStringMapper) {

        /**
         * Typed as HexString, so the nested TLV items come back as one raw hex value.
         */
        override val shortDescription: String get() = "Sydatra: Start Transaction Supplemental Tlv items"

        override val longDescription: String get() = "Supplemental TLV items that store information needed to start transaction such as terminal country code, locale or CVM limit"
    }

}
