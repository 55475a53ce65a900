/*
 * Holds contactless settings for one AID, including CVM-required and transaction limits as hex
 * strings; tlvData defaults to empty.
 */
package io.mpos.accessories.ingenico.configurations

import io.mpos.tlv.items.TlvItem
import io.mpos.util.HexString

data class ContactlessConfiguration (
        val aid: HexString,
        val applicationVersion: HexString,
        val cvmRequiredLimit: HexString,
        val transactionLimit: HexString,
        val terminalCapabilities: HexString,
        val tlvData: Collection<TlvItem> = listOf()
)
