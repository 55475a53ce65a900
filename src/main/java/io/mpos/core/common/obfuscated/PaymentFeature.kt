/*
 * Every command and gateway response goes through handleAction, which reads one snapshot of State,
 * changes it with copy and sends the next request to the accessory or the server gateway.
 * StartTransaction has to come first, because it creates the client-side transaction id and sets
 * Processing, which the registration steps check. On the normal path the status goes Processing,
 * Authorized, Processing again once a card is detected, Completed after execution, Captured after
 * the card approves and Initial2 after finalize. Voided, with its reason, ends a transaction
 * early.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.State.TransactionStatus2
import io.mpos.feature.BaseFeature
import io.mpos.logger.logDebug
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.parameters.DefaultTransactionParameters
import java.util.EnumSet
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a card payment as one [State]: the start command connects the accessory, the server gateway
 * registers the transaction, the accessory reads the card, the server gateway executes and
 * finalizes it, and a card removal or a lost accessory before the end voids it. The responses of
 * both gateways come back as actions.
 */
internal class PaymentFeature(
    scope: CoroutineScope,
    private val serverGateway: TransactionGateway,
    private val terminalGateway: PaymentGateway,
) : BaseFeature<State, TransactionCommand>(State(), scope, listOf(serverGateway, terminalGateway), "PaymentFeature") {

    override suspend fun handleAction(action: TransactionCommand) {
        logDebug(tag, "action: $action")
        // This snapshot is taken once, so updateState calls in a branch do not change it, and
        // later reads such as state.accessoryId still see the values from before the update.
        val state = states.value
        when (action) {
            is TransactionCommand.Command.StartTransaction -> start(action)
            is AccessoryEvent.AccessoryConnected -> {
                // Because the snapshot still holds the old accessory id, the requests below use
                // action.accessoryId instead.
                updateState { it.copy(accessoryId = action.accessoryId, terminalConnectionState = State.ConnectionState.CONNECTED) }
                // registers the transaction that waits for this accessory
                val parameters = state.transactionParameters?.takeIf { state.transactionStatus == TransactionStatus2.Processing } ?: return
                terminalGateway.sendRequest(
                    AccessoryCommand.DisplayText(action.accessoryId, AccessoryCommand.DisplayText.TerminalText.REGISTERING_TRANSACTION, AccessoryCommand.DisplayText.DisplayDuration.DEFAULT)
                )
                // The amount is sent with toPlainString, so a BigDecimal of 1E+3 goes out as
                // "1000". Parameters that are not DefaultTransactionParameters capture
                // automatically, and a null subject is sent as an empty string.
                serverGateway.sendRequest(
                    TransactionRequest.RegisterTransaction(
                        merchantId = state.merchantId,
                        providerMode = state.providerMode,
                        accessoryId = action.accessoryId,
                        clientTransactionId = state.transactionId,
                        amount = parameters.amount.toPlainString(),
                        autoCapture = (parameters as? DefaultTransactionParameters)?.isAutoCapture ?: true,
                        currency = parameters.currency.name,
                        subject = parameters.subject ?: "",
                    )
                )
            }
            is AccessoryEvent.AccessoryDisconnected -> {
                updateState { it.copy(terminalConnectionState = State.ConnectionState.DISCONNECTED) }
                // A disconnect after the card approved does not void, because that step clears
                // isAbortable.
                if (state.isRunning()) {
                    void(state, TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
                }
            }
            is TransactionState2.TransactionRegistered -> {
                // a transaction that ended while it was being registered stays ended
                if (action.clientTransactionId != state.transactionId || state.transactionStatus != TransactionStatus2.Processing) return
                // The backend's id replaces the client-side one for every later request. The
                // request below reads action.transactionId because the snapshot still holds the
                // client id.
                updateState { it.copy(transactionId = action.transactionId, transactionStatus = TransactionStatus2.Authorized) }
                // Every ActiveInterface value is offered to the accessory, so the card may be read
                // through any of them.
                terminalGateway.sendRequest(
                    AccessoryCommand.StartTransaction(
                        action.transactionId,
                        state.accessoryId,
                        EnumSet.allOf(AbstractCardProcessingModule.ActiveInterface::class.java)
                    )
                )
            }
            is AccessoryEvent.CardEvent.IccCardDetected ->
                updateState { it.copy(transactionStatus = TransactionStatus2.Processing, cardTypeDetected = AbstractCardProcessingModule.ActiveInterface.ICC) }
            is AccessoryEvent.CardEvent.MagstripeCardDetected ->
                updateState { it.copy(transactionStatus = TransactionStatus2.Processing, cardTypeDetected = AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE) }
            is AccessoryEvent.CardEvent.IccCardInvalid -> {
                // a chip that cannot be read falls back to a swipe
                updateState { it.copy(inFallback = true) }
                terminalGateway.sendRequest(
                    AccessoryCommand.DisplayText(state.accessoryId, AccessoryCommand.DisplayText.TerminalText.MAGSTRIPE_SWIPE, AccessoryCommand.DisplayText.DisplayDuration.DEFAULT)
                )
                // Magstripe detection continues under the same transaction id and accessory as the
                // chip attempt.
                terminalGateway.sendRequest(AccessoryCommand.DetectMagstripe(state.transactionId, state.accessoryId))
            }
            is AccessoryEvent.CardEvent.PerformOnlineAuthorization ->
                serverGateway.sendRequest(TransactionRequest.ExecuteTransaction(state.merchantId, state.providerMode, state.accessoryId, state.transactionId))
            is TransactionState2.TransactionExecuted -> {
                updateState { it.copy(transactionStatus = TransactionStatus2.Completed) }
                // The accessory learns of the approval only after the server gateway has executed
                // the transaction.
                terminalGateway.sendRequest(AccessoryCommand.OnlineAuthorisationApproved(state.transactionId, state.accessoryId))
            }
            is AccessoryEvent.CardEvent.Approved -> {
                // From here on, neither a card removal nor a disconnect voids the transaction, so
                // finalize can complete.
                updateState { it.copy(transactionStatus = TransactionStatus2.Captured, isAbortable = false) }
                serverGateway.sendRequest(TransactionRequest.FinalizeTransaction(state.merchantId, state.providerMode, state.accessoryId, state.transactionId))
            }
            is TransactionState2.TransactionFinalized -> {
                // isRunning treats Initial2 as ended, so later card or accessory events are
                // ignored.
                updateState { it.copy(transactionStatus = TransactionStatus2.Initial2) }
                terminalGateway.sendRequest(
                    AccessoryCommand.DisplayText(state.accessoryId, AccessoryCommand.DisplayText.TerminalText.TRANSACTION_APPROVED, AccessoryCommand.DisplayText.DisplayDuration.LONG)
                )
            }
            is AccessoryEvent.CardEvent.CardRemoved -> {
                if (state.isRunning()) {
                    void(state, TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD)
                }
            }
            is TransactionState2.TransactionVoided -> {
                // The void is confirmed here; isAbortable was already cleared when the request
                // went out, and this also covers a void that did not start in this class.
                updateState { it.copy(transactionStatus = TransactionStatus2.Voided(action.reason), isAbortable = false) }
                terminalGateway.sendRequest(
                    AccessoryCommand.DisplayText(state.accessoryId, AccessoryCommand.DisplayText.TerminalText.GENERIC_ERROR, AccessoryCommand.DisplayText.DisplayDuration.LONG)
                )
            }
            is TransactionState2.TransactionRegistering,
            is TransactionState2.TransactionExecuting,
            is TransactionState2.TransactionFinalizing,
            is TransactionState2.TransactionVoiding,
            is AccessoryEvent.TextDisplayedSuccess,
            AccessoryEvent.Idle -> Unit
        }
    }

    /**
     * A new transaction starts from a fresh state under a client-side id, until the backend gives
     * its own.
     */
    private suspend fun start(command: TransactionCommand.Command.StartTransaction) {
        // This id is used only to connect. state.accessoryId is set later from the id that
        // AccessoryConnected reports.
        val clientSideAccessoryId = UUID.randomUUID().toString()
        updateState {
            // A fresh State replaces the old one, so every field not listed, such as
            // cardTypeDetected or inFallback, takes its default instead of carrying over from an
            // earlier transaction.
            State(
                transactionId = UUID.randomUUID().toString(),
                transactionParameters = command.transactionParameters,
                providerMode = command.providerMode,
                merchantId = command.merchantId,
                transactionStatus = TransactionStatus2.Processing,
                terminalConnectionState = State.ConnectionState.CONNECTING,
            )
        }
        terminalGateway.sendRequest(AccessoryCommand.ConnectToAccessory(clientSideAccessoryId, command.accessoryParameters))
    }

    /**
     * A transaction that was started, is not over and may still be aborted.
     */
    private fun State.isRunning() = isAbortable && transactionStatus != TransactionStatus2.Idle &&
        transactionStatus != TransactionStatus2.Initial2 && transactionStatus !is TransactionStatus2.Voided

    /**
     * Only a transaction the backend has registered can be voided; before that it just ends.
     */
    private suspend fun void(state: State, reason: TransactionStatusDetailsCodes) {
        // Processing with no card type only happens before registration, since registration
        // switches to Authorized and detection sets the card type. For example, a disconnect while
        // the transaction is registering ends it here with no server request, and the late
        // TransactionRegistered is then dropped because the status is no longer Processing.
        if (state.transactionStatus == TransactionStatus2.Processing && state.cardTypeDetected == null) {
            updateState { it.copy(transactionStatus = TransactionStatus2.Voided(reason), isAbortable = false) }
            return
        }
        // Clearing isAbortable first means a second removal or disconnect finds isRunning false
        // and sends no second void. The status stays unchanged until TransactionVoided arrives.
        updateState { it.copy(isAbortable = false) }
        terminalGateway.sendRequest(
            AccessoryCommand.DisplayText(state.accessoryId, AccessoryCommand.DisplayText.TerminalText.TRANSACTION_ABORTING, AccessoryCommand.DisplayText.DisplayDuration.DEFAULT)
        )
        // The void reason is passed on and later stored in Voided when the gateway confirms.
        serverGateway.sendRequest(TransactionRequest.VoidTransaction(state.merchantId, state.providerMode, state.accessoryId, state.transactionId, reason))
    }
}
