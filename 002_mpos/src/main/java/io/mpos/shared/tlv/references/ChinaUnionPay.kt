/*
 * Declares the China UnionPay reference for tag 9F66, a four-byte hex value, along with its short
 * description.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.tag
import io.mpos.shared.tlv.references.TlvDataLength.Fixed

@Suppress("ClassName")
object ChinaUnionPay {
    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(tag("9F66"), HexStringMapper, Fixed(4)) {
        override val shortDescription: String
            get() = "ChinaUnionPay: Terminal Transaction Qualifiers"
    }
}
