/*
 * Holds the Discover Terminal Transaction Qualifiers reference on tag 9F66. It shares both tag and
 * Fixed(4) length with ChinaUnionPay's reference, so only the description tells them apart.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed
import io.mpos.util.HexString

object Discover {

    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
            tag("9F66"),
            HexStringMapper,
            Fixed(4)
    ) {
        private const val description = "Discover: Terminal Transaction Qualifiers"
        override val shortDescription = description
    }
}
