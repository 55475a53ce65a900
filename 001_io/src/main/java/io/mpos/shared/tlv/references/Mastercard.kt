/*
 * Groups Mastercard tag references as singleton objects, each binding a tag to the pass-through
 * hex mapper and a declared data length. The length matters when tlvFromValue builds an item,
 * because it fits the hex value to that length's range using the mapper's padding. Reading through
 * valueFromTlv or firstValueIn returns the raw hex unchanged.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.tag

object Mastercard {

    /**
     * Declared length for Udol, so changing it changes how tlvFromValue sizes every UDOL value.
     */
    private const val UDOL_LENGTH = 16

    object ThirdPartyData : AbstractTlvReference<HexString>(
        tag = tag("9F6E"),
        mapper = HexStringMapper,
        length = TlvDataLength.Flexible
    ) {
        override val shortDescription: String = "Mastercard: Third Party Data"
    }

    object MagstripeApplicationVersionNumberIcc : AbstractTlvReference<HexString>(
            tag = tag("9F6C"),
            mapper = HexStringMapper,
            length = TlvDataLength.Fixed(2)
    ) {
        override val shortDescription: String = "Mastercard: M/Stripe Application version Number"
    }

    object Udol : AbstractTlvReference<HexString>(
            tag = tag("9F69"),
            mapper = HexStringMapper,
            length = TlvDataLength.Fixed(UDOL_LENGTH)
    ) {
        override val shortDescription: String = "Mastercard: UDOL"
    }

    /**
     * The range starts at 0, so an empty value is also accepted.
     */
    object MagstripeTrack2Data : AbstractTlvReference<HexString>(
            tag = tag("9F6B"),
            mapper = HexStringMapper,
            length = TlvDataLength.Ranged(0..19)
    ) {
        override val shortDescription: String = "Mastercard: Track 2 Data"
    }

    object MagstripeApplicationVersionNumberTerminal : AbstractTlvReference<HexString>(
            tag = tag("9F6D"),
            mapper = HexStringMapper,
            length = TlvDataLength.Fixed(2)
    ) {
        override val shortDescription: String = "Mastercard: Magstripe Application Version Number"

        /**
         * Builds this tag with the value 0000, passed through tlvFromValue so it is fitted to the
         * declared length like any other value.
         */
        fun unused(): TlvPrimitiveItem {
            return tlvFromValue(hex("0000"))
        }
    }

    object TerminalRiskManagementData : AbstractTlvReference<HexString>(
            tag = tag("9F1D"),
            mapper = HexStringMapper,
            length = TlvDataLength.Ranged(1..8)
    ) {
        override val shortDescription: String = "Mastercard: Terminal Risk Management Data"
    }

}
