/*
 * Serializes contact transactions with the default registry and returns TLV lists from sanitize
 * unchanged.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.tlv.items.TlvItem

object ContactDolSerialization : EmvDolSerialization() {
    override val dolRegistry = DefaultDolRegistry

    override fun sanitize(tlv: List<TlvItem>): List<TlvItem> {
        return tlv
    }
}
