/*
 * Declares Visa-specific EMV tags as singleton TLV references. Each object passes its tag,
 * HexStringMapper and an allowed data length to AbstractTlvReference, and supplies only a display
 * name through shortDescription. Because every entry uses HexStringMapper, item values stay as raw
 * hex rather than being turned into typed values. Length rules come in three forms: Fixed pins a
 * single value, Ranged allows an inclusive span, and Flexible sets no bound.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.tag

object Visa {


    /**
     * Ranged with IntRange(1, 32) accepts any length from 1 to 32 inclusive.
     */
    object CustomerExclusiveData : AbstractTlvReference<HexString>(
        tag("9F7C"),
        HexStringMapper,
        TlvDataLength.Ranged(
            IntRange(
                1,
                32
            )
        )
    ) {
        override val shortDescription: String
            get() = "Visa: Customer Exclusive Data"
    }

    /**
     * Fixed(4) becomes the range 4..4, so exactly one length is allowed.
     */
    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
        tag("9F66"),
        HexStringMapper,
        TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String
            get() = "Visa: Terminal Transaction Qualifiers (TTQ)"
    }

    object ReaderRiskParameterRecord : AbstractTlvReference<HexString>(
        tag("DF6B"),
        HexStringMapper,
        TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String
            get() = "Visa: Reader Risk Parameter Record "
    }

    object FormFactorIndicator : AbstractTlvReference<HexString>(
        tag("9F6E"),
        HexStringMapper,
        TlvDataLength.Fixed(4)
    ) {
        override val shortDescription: String
            get() = "Visa: Form Factor Indicator"
    }

    object CardTransactionQualifier : AbstractTlvReference<HexString>(
        tag("9F6C"),
        HexStringMapper,
        TlvDataLength.Fixed(2)
    ) {
        override val shortDescription: String
            get() = "Visa: Card Transaction Qualifiers (CTQ)"
    }

    /**
     * Accepts lengths 7 through 16 inclusive; both ends are allowed.
     */
    object CardAuthenticationRelatedData : AbstractTlvReference<HexString>(
        tag("9F69"),
        HexStringMapper,
        TlvDataLength.Ranged(
            IntRange(
                7,
                16
            )
        )
    ) {
        override val shortDescription: String
            get() = "Visa: Card Authentication Related Data"
    }

    /**
     * Flexible carries IntRange.EMPTY, so no length bound is recorded for this tag.
     */
    object CardCvmLimit : AbstractTlvReference<HexString>(
        tag("9F6B"),
        HexStringMapper,
        TlvDataLength.Flexible
    ) {
        override val shortDescription: String
            get() = "Visa: Card CVM Limit"
    }

}
