/*
 * Collects the references sharing tag 9F6E, whose lengths differ: the generic one is Fixed(32),
 * Mastercard is Flexible and American Express is Fixed(4).
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.tag
import io.mpos.tlv.references.TlvDataLength.Fixed

object Conflicting9F6E {
    val generic = GenericTlvReference(tag("9F6E"), Fixed(32))
    val visa = Visa.FormFactorIndicator
    val mastercard = Mastercard.ThirdPartyData
    val amex = AmericanExpress.EnhancedContactlessReaderCapabilities
}
