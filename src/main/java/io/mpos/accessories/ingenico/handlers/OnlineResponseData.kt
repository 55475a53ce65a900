/*
 * Holds whether online authorization succeeded, together with the ARPC TLV items.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.tlv.items.TlvItem

data class OnlineResponseData(val onlineAuthSuccessful: Boolean, val arpc: List<TlvItem>)
