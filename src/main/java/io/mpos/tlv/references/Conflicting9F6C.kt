/*
 * Collects the references sharing tag 9F6C. The generic and Mastercard entries both use Fixed(2).
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed

object Conflicting9F6C {
    val generic = GenericTlvReference(tag("9F6C"), Fixed(2))
    val visa = Visa.CardTransactionQualifier
    val mastercard = Mastercard.MagstripeApplicationVersionNumberIcc
}
