/*
 * Pairs TLV data with a rid; omitting tlvData requires passing rid by name.
 */
package io.mpos.accessories.ingenico.configurations

import io.mpos.tlv.items.TlvItem
import io.mpos.util.HexString

data class PaymentSystemSpecificConfiguration (
        val tlvData: Collection<TlvItem> = listOf(),
        val rid : HexString
)
