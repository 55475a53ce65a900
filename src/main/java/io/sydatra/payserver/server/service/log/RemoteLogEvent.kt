package io.sydatra.payserver.server.service.log

import io.mpos.provider.ProviderMode
import io.mpos.transactions.TransactionStatus

/**
 * Events for remote logging that interact with  given [RemoteLog] instance via RemoteLogEventHandler
 * If not initialized, nothing happens!
 */
sealed class RemoteLogEvent {

    /**
     * Singleton with no payload, so every Start dispatch passes the same instance.
     */
    object Start : RemoteLogEvent()

    data class NewCredentials(val merchantId: String, val merchantSecret: String, val providerMode: ProviderMode) :
        RemoteLogEvent()

    data class TransactionFinished(val transactionStatus: TransactionStatus) : RemoteLogEvent()
}
