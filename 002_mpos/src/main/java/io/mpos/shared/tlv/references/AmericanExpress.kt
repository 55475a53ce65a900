/*
 * Groups the American Express reader-capability references on tags 9F6D, fixed at one byte, and
 * 9F6E, fixed at four bytes. Their factory functions build items from constant hex values through
 * tlvFromValue, which applies the length fitting.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.tlv.items.tag
import io.mpos.shared.tlv.references.TlvDataLength.Fixed

object AmericanExpress {

    object ContactlessReaderCapabilities : AbstractTlvReference<HexString>(tag("9F6D"), HexStringMapper, Fixed(1)) {
        fun emvAndMagstripeNoCvmRequired() = tlvFromValue(hex("C0"))

        override val shortDescription: String
            get() = "AmericanExpress: Contactless Reader Capabilities"
    }

    object EnhancedContactlessReaderCapabilities : AbstractTlvReference<HexString>(tag("9F6E"), HexStringMapper, Fixed(4)) {
        override val shortDescription: String
            get() = "AmericanExpress: Enhanced Contactless Reader Capabilities"

        fun pinsAndSignature() = tlvFromValue(hex("D8E00000"))

        fun offlinePinsAndSignature() = tlvFromValue(hex("D8A00000"))
    }
}
