/*
 * Bridges the suspend TransactionService to the callback-style TransactionBackendApi. Each method
 * launches a coroutine on the injected scope through launchWithListener, passing the listener and
 * a block that calls one delegate method. With the default Unconfined dispatcher the block starts
 * on the caller's thread and runs there until its first suspension. Success values with no payload
 * are mapped to null to fit ResultCallback<Void?>.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.mapSuccess
import io.mpos.transactions.Transaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class TransactionServiceAdapter(
    private val delegate: TransactionService,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionBackendApi {

    /**
     * The delegate call is the one in each body: submitTransaction uses voidTransaction,
     * reverseTransaction uses refundTransaction, deleteTransactions uses updateBatch and deleteAll
     * uses flush.
     */
    override fun submitTransaction(transaction: Transaction, listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            delegate.voidTransaction(transaction).mapSuccess { null }
        }
    }

    override fun reverseTransaction(transaction: Transaction, listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            delegate.refundTransaction(transaction).mapSuccess { null }
        }
    }

    override fun deleteTransactions(
        operatorId: Int,
        batchId: Int,
        listener: ResultCallback<Void?>
    ) {
        coroutineScope.launchWithListener(listener) {
            delegate.updateBatch(operatorId, batchId).mapSuccess { null }
        }
    }

    override fun deleteAll(listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            delegate.flush().mapSuccess { null }
        }
    }

    override fun fetchTransaction(
        transactionIdentifier: String,
        status: Boolean,
        listener: ResultCallback<Transaction>
    ) {
        coroutineScope.launchWithListener(listener) {
            delegate.findTransaction(transactionIdentifier, status)
        }
    }

    override fun fetchTransactions(
        size: Int,
        page: Int,
        archive: Boolean,
        listener: ResultCallback<List<Transaction>>
    ) {
        coroutineScope.launchWithListener(listener) {
            // size, page and archive are forwarded unchanged.
            delegate.fetchTransactions(
                size, page, archive
            )
        }
    }
}
