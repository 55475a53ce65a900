/*
 * Places the Visa and Mastercard references offered for 9F6C next to a generic two-byte reference
 * on that tag.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.tlv.items.tag
import io.mpos.shared.tlv.references.TlvDataLength.Fixed

object Conflicting9F6C {
    val visa = Visa.CardTransactionQualifier

    val mastercard = Mastercard.MagstripeApplicationVersionNumberIcc

    // no defined meaning
    val generic = GenericTlvReference(tag("9F6C"), Fixed(2))
}
