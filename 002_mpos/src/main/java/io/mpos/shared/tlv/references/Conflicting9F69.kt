/*
 * Collects the Visa and Mastercard references offered for 9F69, alongside a generic 16-byte
 * reference on that tag.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.tlv.items.tag
import io.mpos.shared.tlv.references.TlvDataLength.Fixed

object Conflicting9F69 {
    val visa = Visa.CardAuthenticationRelatedData

    val mastercard = Mastercard.Udol

    // no defined meaning
    val generic = GenericTlvReference(tag("9F69"), Fixed(16))
}
