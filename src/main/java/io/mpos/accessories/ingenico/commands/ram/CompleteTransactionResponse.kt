/*
 * Holds the three outcomes of completing a transaction. Approved and Declined keep only the TLV
 * items that pass filterPrivateOrSensitiveItems, and Aborted carries no data.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.filterPrivateOrSensitiveItems

sealed class CompleteTransactionResponse: Response {
    class Approved(unfilteredTlv: Iterable<TlvItem>): CompleteTransactionResponse() {
        /**
         * The filtering happens once, at construction, and the unfiltered input is not stored.
         */
        val tlv: List<TlvItem> = unfilteredTlv.filterPrivateOrSensitiveItems()
    }
    class Declined(unfilteredTlv: Iterable<TlvItem>): CompleteTransactionResponse() {
        val tlv: List<TlvItem> = unfilteredTlv.filterPrivateOrSensitiveItems()
    }
    object Aborted: CompleteTransactionResponse()
}
