/*
 * Lists the Visa, Mastercard and American Express references offered for 9F6E, beside a generic
 * 32-byte reference on that tag.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.tlv.items.tag
import io.mpos.shared.tlv.references.TlvDataLength.Fixed

object Conflicting9F6E {
    val visa = Visa.FormFactorIndicator

    val mastercard = Mastercard.ThirdPartyData

    val amex = AmericanExpress.EnhancedContactlessReaderCapabilities

    // no defined meaning
    val generic = GenericTlvReference(tag("9F6E"), Fixed(32))
}
