/*
 * Groups Visa-specific TLV tag references as singleton objects. Each binds a tag to
 * HexStringMapper, an expected data length and a short display description, and callers reach them
 * as nested objects such as Visa.TerminalTransactionQualifiers.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.util.HexString

object Visa {

    /**
     * The Ranged(1..32) bounds are inclusive, so lengths 1 and 32 both fall inside the range.
     */
    object CustomerExclusiveData : AbstractTlvReference<HexString>(tag("9F7C"), HexStringMapper, TlvDataLength.Ranged(1..32)) {

        override val shortDescription: String get() = "Visa: Customer Exclusive Data"
    }

    /**
     * A set of qualifiers that define the transaction capabilities of the terminal.
     */
    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(tag("9F66"), HexStringMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String get() = "Visa: Terminal Transaction Qualifiers (TTQ)"
    }

    /**
     * Fixed(4) is stored as the range 4..4, so only a length of exactly 4 is inside it.
     */
    object ReaderRiskParameterRecord : AbstractTlvReference<HexString>(tag("DF6B"), HexStringMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String get() = "Visa: Reader Risk Parameter Record "
    }

    object FormFactorIndicator : AbstractTlvReference<HexString>(tag("9F6E"), HexStringMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String get() = "Visa: Form Factor Indicator"
    }

    object CardTransactionQualifier : AbstractTlvReference<HexString>(tag("9F6C"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String get() = "Visa: Card Transaction Qualifiers (CTQ)"
    }

    /**
     * The range is inclusive at both ends, from 7 through 16.
     */
    object CardAuthenticationRelatedData : AbstractTlvReference<HexString>(tag("9F69"), HexStringMapper, TlvDataLength.Ranged(7..16)) {
        override val shortDescription: String get() = "Visa: Card Authentication Related Data"
    }

    /**
     * Any data length is accepted for this tag
     */
    object CardCvmLimit : AbstractTlvReference<HexString>(tag("9F6B"), HexStringMapper, TlvDataLength.Flexible) {
        /**
         * Flexible carries IntRange.EMPTY as its range, which contains no number.
         */
        override val shortDescription: String get() = "Visa: Card CVM Limit"
    }

}
