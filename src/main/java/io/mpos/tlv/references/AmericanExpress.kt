/*
 * Groups the American Express contactless reader capability references, all backed by
 * HexStringMapper, with factories that build preset items through tlvFromValue.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed
import io.mpos.util.HexString
import io.mpos.util.hex

object AmericanExpress {

    /**
     * Tag 9F6D is also used by Mastercard.MagstripeApplicationVersionNumberTerminal with Fixed(2),
     * so the tag alone does not tell which reference applies.
     */
    object ContactlessReaderCapabilities : AbstractTlvReference<HexString>(
            tag("9F6D"),
            HexStringMapper,
            Fixed(1)
    ) {
        private const val description = "AmericanExpress: Contactless Reader Capabilities"
        override val shortDescription = description

        // TODO add values
        fun emvAndMagstripeNoCvmRequired(): TlvPrimitiveItem {
            return tlvFromValue(hex("C0"))
        }
    }

    /**
     * Shares tag 9F6E with Mastercard.ThirdPartyData and the Conflicting9F6E entries, but here it
     * is held to Fixed(4).
     */
    object EnhancedContactlessReaderCapabilities : AbstractTlvReference<HexString>(
            tag("9F6E"),
            HexStringMapper,
            Fixed(4)
    ) {
        private const val description = "AmericanExpress: Enhanced Contactless Reader Capabilities"
        override val shortDescription = description

        // TODO add values
        fun pinsAndSignature(): TlvPrimitiveItem {
            // Both presets are four-byte hex values, matching Fixed(4), and they are fitted like
            // any other value.
            return tlvFromValue(hex("D8E00000"))
        }
        fun offlinePinsAndSignature(): TlvPrimitiveItem {
            return tlvFromValue(hex("D8A00000"))
        }
    }
}
