/*
 * Groups Mastercard-specific references, each backed by HexStringMapper with a fixed, ranged or
 * flexible length. Tags 9F6E, 9F6C, 9F69 and 9F6D are also used by other schemes. The Conflicting
 * objects list the first three, and AmericanExpress uses 9F6D with a different length.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed
import io.mpos.tlv.references.TlvDataLength.Flexible
import io.mpos.tlv.references.TlvDataLength.Ranged
import io.mpos.util.HexString
import io.mpos.util.hex

object Mastercard {

    /**
     * Flexible, unlike the generic Fixed(32) reference on the same tag, so the limit applied by
     * tlvFromValue comes from Flexible's range rather than a set size.
     */
    object ThirdPartyData : AbstractTlvReference<HexString>(
            tag("9F6E"),
            HexStringMapper,
            Flexible
    ) {
        private const val description = "Mastercard: Third Party Data"
        override val shortDescription = description
    }

    object MagstripeApplicationVersionNumberIcc : AbstractTlvReference<HexString>(
            tag("9F6C"),
            HexStringMapper,
            Fixed(2)
    ) {
        private const val description = "Mastercard: M/Stripe Application version Number"
        override val shortDescription = description
    }

    object Udol : AbstractTlvReference<HexString>(
            tag("9F69"),
            HexStringMapper,
            Fixed(16)
    ) {
        private const val description = "Mastercard: UDOL"
        override val shortDescription = description
    }

    /**
     * Its range starts at 0, unlike TerminalRiskManagementData's 1..8, so empty data still falls
     * within it.
     */
    object MagstripeTrack2Data : AbstractTlvReference<HexString>(
        tag("9F6B"),
        HexStringMapper,
        Ranged(0..19)
    ) {
        private const val description = "Mastercard: Track 2 Data"
        override val shortDescription = description
    }

    object MagstripeApplicationVersionNumberTerminal : AbstractTlvReference<HexString>(
            tag("9F6D"),
            HexStringMapper,
            Fixed(2)
    ) {
        private const val description = "Mastercard: Magstripe Application Version Number"
        override val shortDescription = description

        fun unused(): TlvPrimitiveItem {
            // Two zero bytes, matching Fixed(2). The American Express reference on the same tag
            // 9F6D is one byte long.
            return tlvFromValue(hex("0000"))
        }
    }

    object TerminalRiskManagementData : AbstractTlvReference<HexString>(
        tag("9F1D"),
        HexStringMapper,
        Ranged(1..8)
    ) {
        private const val description = "Mastercard: Terminal Risk Management Data"
        override val shortDescription = description
    }
}
