/*
 * Holds the China UnionPay Terminal Transaction Qualifiers reference. Discover defines one on the
 * same tag 9F66 with the same Fixed(4) length, and only the description differs.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed
import io.mpos.util.HexString

object ChinaUnionPay {

    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
            tag("9F66"),
            HexStringMapper,
            Fixed(4)
    ) {
        private const val description = "ChinaUnionPay: Terminal Transaction Qualifiers"
        override val shortDescription = description
    }
}
