/*
 * Lists the results that EMV transaction data processing can produce. Each result carries a TLV
 * list. Approved, declined and online-auth results carry parsed reader data, and the object cases
 * carry an empty list.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.tlv.items.TlvItem

sealed class EmvTransactionDataResponse(
        val tlv: Iterable<TlvItem>
) : Response {

    class TransactionApproved(tlv: Iterable<TlvItem>) : EmvTransactionDataResponse(tlv)
    class TransactionDeclined(tlv: Iterable<TlvItem>) : EmvTransactionDataResponse(tlv)
    object Timeout : EmvTransactionDataResponse(listOf())
    object Aborted : EmvTransactionDataResponse(listOf())
    object PleaseCheckDocumentationForThisOne : EmvTransactionDataResponse(listOf())

    class CardRequestsOnlineAuth(tlv: Iterable<TlvItem>) : EmvTransactionDataResponse(tlv)
}
