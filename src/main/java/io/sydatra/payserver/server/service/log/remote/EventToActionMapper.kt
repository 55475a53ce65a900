/*
 * Turns each remote-log event into its matching action, one to one, and copies the event's
 * credentials or transaction status into that action. It holds no state.
 */
package io.sydatra.payserver.server.service.log.remote

import io.sydatra.payserver.server.service.log.RemoteLogEvent

object EventToActionMapper : (RemoteLogEvent) -> RemoteLogAction {
    override fun invoke(event: RemoteLogEvent): RemoteLogAction {
        return when (event) {
            // Start is matched by equality rather than by a type check, unlike the other two
            // branches.
            RemoteLogEvent.Start ->
                RemoteLogAction.Start
            is RemoteLogEvent.NewCredentials ->
                RemoteLogAction.UpdateCredentials(event.merchantId, event.merchantSecret, event.providerMode)
            is RemoteLogEvent.TransactionFinished ->
                RemoteLogAction.EvaluateTransactionStatus(event.transactionStatus)
        }
    }
}
