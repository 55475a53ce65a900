/*
 * Holds a snapshot of a terminal session and its transaction as an immutable data class whose
 * every field has a default, so State() is a valid starting value and changes are made with copy.
 * Text identifiers start as the "EMPTY" placeholder rather than null, the connection starts
 * DISCONNECTED, the status starts Idle and abort is allowed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.parameters.TransactionParameters

data class State(
    val accessoryId: String = "EMPTY",
    val terminalConnectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val transactionId: String = "EMPTY",
    val transactionParameters: TransactionParameters? = null,
    val providerMode: ProviderMode = ProviderMode.UNKNOWN,
    val merchantId: String = "EMPTY",
    val inFallback: Boolean = false,
    val transactionStatus: TransactionStatus2 = TransactionStatus2.Idle,
    val isAbortable: Boolean = true,
    val cardTypeDetected: AbstractCardProcessingModule.ActiveInterface? = null,
    val workflowGraph: Workflow = createDefaultWorkflow()
) {

    enum class ConnectionState {
        CONNECTED, CONNECTING, DISCONNECTING, DISCONNECTED
    }

    /**
     * Sealed, so a when over it can be exhaustive. All statuses are singletons except Voided.
     */
    sealed class TransactionStatus2 {
        object Initial2 : TransactionStatus2()
        object Idle : TransactionStatus2()
        object Processing : TransactionStatus2()
        object Authorized : TransactionStatus2()
        object Captured : TransactionStatus2()
        object Failed : TransactionStatus2()
        object Refunded : TransactionStatus2()
        object Cancelled : TransactionStatus2()
        object Completed : TransactionStatus2()

        /**
         * Voided carries its reason code, and equality between two Voided values compares that
         * code.
         */
        data class Voided(val reason: TransactionStatusDetailsCodes) : TransactionStatus2()
    }
}
