/*
 * Collects the references that share tag 9F69, so a caller can pick the one for each card scheme.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed

object Conflicting9F69 {
    val generic = GenericTlvReference(tag("9F69"), Fixed(16))
    val visa = Visa.CardAuthenticationRelatedData
    val mastercard = Mastercard.Udol
}
