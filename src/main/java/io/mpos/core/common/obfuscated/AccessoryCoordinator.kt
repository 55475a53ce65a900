/*
 * Serves AccessoryCommand requests that reach BaseGateway. handleRequest picks the handler by
 * command type, and each handler drives one call on a cached AbstractPaymentAccessory. Results
 * come back through accessory callbacks, which sendEvent turns into AccessoryEvents, so a command
 * produces no return value. ConnectToAccessory creates the accessory and hands it to
 * CacheAccessoryAction. Each of the other five commands looks the accessory up in accessoryCache
 * by id and throws if it is absent. StartTransaction puts the built DefaultTransaction into
 * transactions, and the end callbacks of StartTransactionListener or of the online continuation
 * remove it again, so that map links the two steps of one payment.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.feature.BaseGateway
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.platform.PlatformToolkit
import io.mpos.platform.string.LocalizationPrompt
import io.mpos.platform.string.SdkLocale
import io.mpos.platform.string.localizedPrompt
import io.mpos.shared.accessories.AccessoryCommunicationPlugins
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The terminal side of the payment feature: runs each AccessoryCommand on the accessory and answers
 * with AccessoryEvents. Accessories are kept in accessoryCache under their serial number, and the
 * card data of a transaction in transactionCache under its transaction id.
 */
internal class AccessoryCoordinator(
    private val platformToolkit: PlatformToolkit,
    accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
    transactionMemCache: MemoryCache<String, TransactionSummary>,
    paymentDetailsMemCache: MemoryCache<String, PaymentVerificationDetails>,
    val scope: CoroutineScope
) : BaseGateway<AccessoryCommand, AccessoryEvent>(scope, "AccessoryCoordinator"), PaymentGateway {

    val accessoryCache = accessoryMemCache
    /**
     * transactionCache is backed by the PaymentVerificationDetails cache passed in. The
     * TransactionSummary cache is kept privately as transactionSummaryCache, and only
     * startTransaction reads it.
     */
    val transactionCache = paymentDetailsMemCache
    private val transactionSummaryCache = transactionMemCache

    /**
     * One listener for all accessories; it evicts an accessory from the cache when it disconnects.
     */
    val communicationListener: AccessoryCommunicationPlugins.CommunicationListener = AccessoryDisconnectListener3(this)

    // The transaction each terminal transaction runs on, by transaction id, for the online step.
    private val transactions = ConcurrentHashMap<String, DefaultTransaction>()

    /**
     * Forwards to BaseGateway's sendResponse. The callbacks in this class use it to emit every
     * event they produce.
     */
    fun sendEvent(event: AccessoryEvent) = sendResponse(event)

    /**
     * The when has one branch per handled command. Each handler returns once its call on the
     * accessory has been started, so the outcome arrives as an event sent from a callback.
     */
    override suspend fun handleRequest(request: AccessoryCommand) {
        when (request) {
            is AccessoryCommand.ConnectToAccessory -> connect(request)
            is AccessoryCommand.DisconnectFromAccessory -> disconnect(request)
            is AccessoryCommand.StartTransaction -> startTransaction(request)
            is AccessoryCommand.OnlineAuthorisationApproved -> continueAfterOnlineAuthorisation(request)
            is AccessoryCommand.DisplayText -> displayText(request)
            is AccessoryCommand.DetectMagstripe -> detectMagstripe(request)
        }
    }

    private fun connect(command: AccessoryCommand.ConnectToAccessory) {
        // The cast requires the toolkit to build an AbstractPaymentAccessory. Any other type
        // throws ClassCastException before anything is registered or connected.
        val accessory = platformToolkit.createAccessory(command.accessoryParameters) as AbstractPaymentAccessory
        // Registered before connect starts, so the listener that evicts on disconnect is already
        // in place when the accessory can first report one.
        AccessoryCommunicationPlugins.registerListener(communicationListener)
        accessory.connect(object : SuccessFailureListener {
            override fun onSuccess(extraInfo: Any?) {
                // The connected accessory and the command go to CacheAccessoryAction. It runs in a
                // new coroutine of scope because this callback is not a suspend function.
                scope.launch { CacheAccessoryAction(accessory, this@AccessoryCoordinator, command).run() }
            }

            override fun onFailure(error: MposError?) {
                logError(tag, "Connecting to ${command.clientSideAccessoryId} failed: $error")
                scope.launch {
                    // Within one coroutine, the listener registered before connecting is removed
                    // first, and only then is the disconnected event sent.
                    UnregisterAccessoryListenerAction(this@AccessoryCoordinator).run()
                    // Nothing was connected, so the client-side id is reported as not connected.
                    sendEvent(AccessoryEvent.AccessoryDisconnected(command.clientSideAccessoryId))
                }
            }
        })
    }

    private suspend fun disconnect(command: AccessoryCommand.DisconnectFromAccessory) {
        // Requires an accessory cached under accessoryId; otherwise !! throws
        // NullPointerException.
        val accessory = accessoryCache.getSafe(command.accessoryId)!!
        accessory.disconnect(AccessoryRemovedListener(this, command))
        // The listener is unregistered as soon as the disconnect has been started, without waiting
        // for AccessoryRemovedListener to hear the result.
        UnregisterAccessoryListenerAction(this).run()
    }

    /**
     * Builds the transaction from the summary registered under the transaction id and starts it on
     * the terminal's card processing module.
     */
    private suspend fun startTransaction(command: AccessoryCommand.StartTransaction) {
        val accessory = accessoryCache.getSafe(command.accessoryId)!!
        // A TransactionSummary must already be cached under the transaction id, or !! throws.
        // TransactionStateMapper turns that summary into the DefaultTransaction the module works
        // on.
        val transaction = TransactionStateMapper.toTransaction(transactionSummaryCache.getSafe(command.transactionId)!!)
        // Stored before the module starts so that continueAfterOnlineAuthorisation can find it
        // later. A second StartTransaction with the same id replaces the entry.
        transactions[command.transactionId] = transaction
        // One listener serves the whole transaction, whichever interface the card turns out to be
        // on.
        val listener = StartTransactionListener(command.transactionId, command.accessoryId)
        accessory.cardProcessingModule.startTransaction(
            transaction,
            false,
            PassThroughAidEvaluator(),
            EnumSet.noneOf(ProcessingOptions.Behavior::class.java),
            command.interfaces
        ) { activeInterface ->
            // The module asks for the listener once it knows which interface the card is on.
            when (activeInterface) {
                // Example: a swiped card gives MagstripeCardDetected, while a chip or contactless
                // card both give IccCardDetected with the same two ids.
                AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE ->
                    sendEvent(AccessoryEvent.CardEvent.MagstripeCardDetected(command.accessoryId, command.transactionId))
                AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.NFC ->
                    sendEvent(AccessoryEvent.CardEvent.IccCardDetected(command.accessoryId, command.transactionId))
                // With no interface known, no event is sent, but the listener is still returned to
                // the module.
                null -> {}
            }
            listener
        }
    }

    private suspend fun continueAfterOnlineAuthorisation(command: AccessoryCommand.OnlineAuthorisationApproved) {
        val accessory = accessoryCache.getSafe(command.accessoryId)!!
        // getValue throws NoSuchElementException unless an earlier StartTransaction for this id
        // stored an entry that no end callback has removed yet.
        val transaction = transactions.getValue(command.transactionId)
        accessory.cardProcessingModule.continueTransactionWithOnlineAuthorization(
            transaction,
            true,
            object : CardProcessingContinueTransactionListener {
                override fun success(paymentAccessory: PaymentAccessory?, continued: Transaction?) {
                    // The entry is removed on both outcomes, so a repeated approval for the same
                    // id throws at getValue.
                    transactions.remove(command.transactionId)
                    scope.launch {
                        // The transaction handed on is the stored one, not the continued argument
                        // of this callback.
                        UpdateTransactionPaymentDataAction(this@AccessoryCoordinator, command.transactionId, transaction, command.accessoryId).run()
                    }
                }

                override fun failure(paymentAccessory: PaymentAccessory?, continued: Transaction?, error: MposError?) {
                    transactions.remove(command.transactionId)
                    logError(tag, "Completing $continued on the terminal failed: $error")
                    sendEvent(AccessoryEvent.Idle)
                }
            })
    }

    private suspend fun displayText(command: AccessoryCommand.DisplayText) {
        val accessory = accessoryCache.getSafe(command.accessoryId)!!
        // The when is used as an expression with no else, so every TerminalText value needs a
        // branch before this compiles.
        val prompt = when (command.terminalText) {
            AccessoryCommand.DisplayText.TerminalText.REGISTERING_TRANSACTION -> LocalizationPrompt.PROVIDER_TRANSACTION_REGISTERING
            AccessoryCommand.DisplayText.TerminalText.TRANSACTION_APPROVED -> LocalizationPrompt.PROVIDER_APPROVED
            AccessoryCommand.DisplayText.TerminalText.REMOVE_CARD -> LocalizationPrompt.REMOVE_CARD
            AccessoryCommand.DisplayText.TerminalText.MAGSTRIPE_SWIPE -> LocalizationPrompt.SWIPE_CARD
            AccessoryCommand.DisplayText.TerminalText.GENERIC_ERROR -> LocalizationPrompt.GENERIC_ERROR
            AccessoryCommand.DisplayText.TerminalText.TRANSACTION_ABORTING -> LocalizationPrompt.TRANSACTION_ABORTING
        }
        // The prompt is localized with SdkLocale.default and no format arguments.
        // DelayedOperationListener receives the result of showing it.
        accessory.displayText(SdkLocale.default.localizedPrompt(prompt, arrayOf()), DelayedOperationListener(this, command))
    }

    private suspend fun detectMagstripe(command: AccessoryCommand.DetectMagstripe) {
        val accessory = accessoryCache.getSafe(command.accessoryId)!!
        // Listens on the magstripe interface only, with no card processing traits.
        accessory.cardProcessingModule.detectCardOnInterface(
            EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
            EnumSet.noneOf(AbstractCardProcessingModule.CardProcessingTrait::class.java),
            object : CardProcessingDetectCardListener {
                override fun success(accessory: PaymentAccessory?, cardType: AbstractCardProcessingModule.CardType?, magstripeInformation: MagstripeInformation?) {
                    // The MagstripeInformation read by the module is not passed on; only the ids
                    // go into the event.
                    sendEvent(AccessoryEvent.CardEvent.MagstripeCardDetected(command.accessoryId, command.transactionId))
                }

                override fun cancel(accessory: PaymentAccessory?, cancelReason: AbstractCardProcessingModule.CancelReason?) {
                    // Cancel and failure both end in Idle; only failure is logged.
                    sendEvent(AccessoryEvent.Idle)
                }

                override fun failure(accessory: PaymentAccessory?, error: MposError?) {
                    logError(tag, "Detecting a swiped card failed: $error")
                    sendEvent(AccessoryEvent.Idle)
                }
            })
    }

    /**
     * Turns the terminal's callbacks for one transaction into card events: a chip that cannot be
     * used (EMV error, another card type asked for) is IccCardInvalid, so the magstripe can be
     * tried; an end without approval is Idle. Steps this flow has no event for (application,
     * account, DCC selection, identification) are not offered.
     */
    private inner class StartTransactionListener(
        private val transactionId: String,
        private val accessoryId: String
    ) : CardProcessingStartTransactionListener {

        override fun approved(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction) {
            // Approved, declined, cancel and failure end the transaction and drop its entry.
            // onlineAuthorization, emvError and alternativeCard keep it.
            transactions.remove(transactionId)
            sendEvent(AccessoryEvent.CardEvent.Approved(accessoryId, transactionId))
        }

        override fun declined(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction) {
            transactions.remove(transactionId)
            sendEvent(AccessoryEvent.Idle)
        }

        override fun onlineAuthorization(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction) {
            scope.launch {
                // The entry stays in transactions because OnlineAuthorisationApproved needs it.
                // The transaction given here goes to CacheTransactionPaymentAction in a coroutine
                // of scope.
                CacheTransactionPaymentAction(transaction, this@AccessoryCoordinator, transactionId, accessoryId).run()
            }
        }

        override fun accountSelection() {
        }

        override fun appSelection(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction, appList: MutableList<ApplicationInformation>) {
        }

        override fun cancel(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction, reason: AbstractCardProcessingModule.CancelReason) {
            transactions.remove(transactionId)
            // Example: a card pulled out mid-transaction gives CardRemoved with both ids; any
            // other reason gives Idle.
            sendEvent(
                if (reason == AbstractCardProcessingModule.CancelReason.CARD_REMOVED) AccessoryEvent.CardEvent.CardRemoved(accessoryId, transactionId)
                else AccessoryEvent.Idle
            )
        }

        override fun emvError(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction, errorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
            // Neither errorType nor fallbackStatus is looked at, so every EMV error gives the same
            // event, and the entry in transactions stays.
            sendEvent(AccessoryEvent.CardEvent.IccCardInvalid(accessoryId, transactionId))
        }

        override fun pinUpdate(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction, pinInformation: PinInformation, lastError: Array<String>?) {
        }

        /**
         * Always lets the transaction continue after identification.
         */
        override fun continueAfterIdentification(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction): Boolean = true

        override fun identified(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction) {
        }

        override fun dccSelection(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction): Boolean = false

        override fun failure(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
            transactions.remove(transactionId)
            logError(tag, "Transaction $transactionId failed on the terminal: $error")
            sendEvent(AccessoryEvent.Idle)
        }

        override fun alternativeCard(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, information: MagstripeInformation?, supportsBiometry: Boolean) {
            // Same event as emvError, whatever cardType or magstripe information the module
            // offers.
            sendEvent(AccessoryEvent.CardEvent.IccCardInvalid(accessoryId, transactionId))
        }

        override fun manualApplicationSelection(paymentAccessory: PaymentAccessory, transaction: DefaultTransaction) {
        }

        override fun switchToShopperLanguage(supportedDeviceLanguages: MutableList<Locale>?, supportedShopperLanguages: MutableList<Locale>?, completion: Runnable?) {
            // The completion runs at once on the calling thread, without any language change; a
            // null completion is skipped.
            completion?.run()
        }
    }
}
