package io.mpos.shared.accessories.modules

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.evaluator.AidEvaluator

import java.util.EnumSet

/**
 * Base class of card processing modules.
 */
abstract class AbstractCardProcessingModule(accessory: PaymentAccessory?) : AbstractModule(accessory) {

    enum class CardType {
        UNKNOWN,
        MAGSTRIPE,
        ICC,
        EMV
    }

    /**
     * Three values rather than a Boolean: UNKNOWN is kept apart from both ALLOWED and NOT_ALLOWED.
     */
    enum class FallbackStatus {
        UNKNOWN,
        ALLOWED,
        NOT_ALLOWED
    }

    enum class EmvErrorType {
        UNKNOWN,
        CARD_NOT_RESPONDING,
        CARD_ICC_ERROR,
        CARD_NOT_SUPPORTED,
        INTERFACE_DISABLED,
        INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED,
        INTERFACE_SWITCH_TO_ICC_REQUIRED
    }

    enum class CancelReason {
        UNKNOWN,
        CARD_REMOVED,
        PIN_TIMED_OUT,
        USER_CANCELED,
        USER_OPTED_OUT,
        NFC_TIMED_OUT,
        CONSUMER_CHOICE_SELECTED
    }

    /**
     * Interfaces are passed as an EnumSet so several can be active at once. In startTransaction,
     * listenerProvider maps each value to the start-transaction listener for that interface.
     */
    enum class ActiveInterface {
        MAGSTRIPE,
        ICC,
        NFC
    }

    /**
     * Traits describe which UI features are available during card detection. The deprecated
     * overload maps its allowOptOut flag to OPT_OUT_AVAILABLE.
     */
    enum class CardProcessingTrait {
        OPT_OUT_AVAILABLE,
        CONSUMER_CHOICE_AVAILABLE
    }

    /**
     * Listener to be notified of a detected card on the card reader.
     *
     */
    var cardDetectionListener: CardProcessingDetectCardListener? = null

    /**
     * Lets the card reader wait for a card insertion to proceed transaction.
     *
     * @param interfaces   list of interfaces to be used for payment
     * @param traits       card processing traits describing active ui features
     * @param listener     listener to be notified of a successful card detection or error
     */
    abstract fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>, traits: EnumSet<CardProcessingTrait>, listener: CardProcessingDetectCardListener)

    /**
     * Lets the card reader wait for card removal after requiring transaction.
     *
     * @param listener       listener to be notified of a successful card removal or error
     * @param ignoreCancels  ignore all cancels and force timeout
     */
    abstract fun detectCardRemoval(listener: CardProcessingRemoveCardListener, ignoreCancels: Boolean)

    /**
     * Lets the card reader starting a transaction. This includes reading the card and (if needed) requesting PIN.
     *
     * @param transaction      transaction to be executed
     * @param allowPinBypass   specifies whether PIN bypass is allowed
     * @param evaluator        evaluator for AID (payment application)
     * @param behaviors        processing configuration and behaviors
     * @param interfaces       active interfaces used for payment
     * @param listenerProvider provides listeners to be notified of a successful transaction start or error for an active interface
     */
    abstract fun startTransaction(transaction: DefaultTransaction, allowPinBypass: Boolean, evaluator: AidEvaluator, behaviors: EnumSet<ProcessingOptions.Behavior>, interfaces: EnumSet<ActiveInterface>, listenerProvider: (ActiveInterface?) -> CardProcessingStartTransactionListener)

    /**
     * Continues transaction execution after an online authorization has occurred
     *
     * @param transaction             transaction to be continued
     * @param onlineDialogSuccessful  result of online authorization
     * @param listener                listener to be notified of a continued transaction or error
     */
    abstract fun continueTransactionWithOnlineAuthorization(transaction: DefaultTransaction, onlineDialogSuccessful: Boolean, listener: CardProcessingContinueTransactionListener)

   /**
     * Continues transaction execution after a DCC selection
     *
     * @param transaction           transaction to be continued
     * @param listener              listener to be notified of a continued transaction or error
     */
    open fun continueTransactionWithDccSelection(transaction: DefaultTransaction, listener: CardProcessingContinueTransactionListener) { }

    /**
     * Continues transaction execution after an application has been selected
     *
     * @param transaction                            transaction to be continued
     * @param selectedApplication                    application chosen by user
     * @param genericOperationSuccessFailureListener listener to be notified of a continued transaction or error
     */
    open fun continueTransactionWithAppSelection (transaction: DefaultTransaction, selectedApplication: ApplicationInformation, genericOperationSuccessFailureListener: GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>) { }

    /**
     * Continues transaction execution after an account type has been selected
     *
     * @param transaction          transaction to be continued
     * @param accountType interac account type (chequing, savings etc) selected by user.
     */
    open fun continueTransactionWithAccountSelection(transaction: DefaultTransaction, accountType: InteracAccountType) { }

    /**
     * Continues transaction execution after a language has been selected by card
     * reader and is now set on card (during initial card insertion)
     *
     * @param transaction      transaction to be continued
     * @param language         language name selected by user
     */
    open fun continueTransactionWithLanguage(transaction: DefaultTransaction, language: String) { }

    /**
     * Aborts transaction execution immediately.
     *
     * @param transaction transaction to be aborted
     * @param listener    listener to be notified of the cancelled transaction or error
     */
    abstract fun abortTransaction(transaction: DefaultTransaction, listener: CardProcessingAbortTransactionListener)

    /**
     * Updates the transaction reference after the transaction object has been changed
     * externally. NOTE: This method should be only used with great care!
     *
     * @param transaction the new transaction object which should be set to the card processing service
     */
    abstract fun setNewTransaction(transaction: DefaultTransaction)

    /**
     * Requests a PIN entry if necessary and if allowed.
     *
     * @param transaction    transaction to be confirmed
     * @param allowPinBypass specifies whether PIN bypass is allowed
     * @param listener       listener to be notified of a successful PIN entry or error.
     */
    abstract fun requestPIN(transaction: DefaultTransaction, allowPinBypass: Boolean, listener: CardProcessingRequestPINListener)

    /**
     * @suppress
     * @deprecated use {@link #detectCardOnInterface(EnumSet, EnumSet, CardProcessingDetectCardListener)}
     */
    @Deprecated("use {@link #detectCardOnInterface(EnumSet, EnumSet, CardProcessingDetectCardListener)} ()}")
    fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>, allowOptOut: Boolean, listener: CardProcessingDetectCardListener) {
        // The old flag can only express opt-out, so CONSUMER_CHOICE_AVAILABLE is never set on this
        // path, and an allowOptOut of false yields an empty trait set.
        var traits = EnumSet.noneOf(CardProcessingTrait::class.java)
        if (allowOptOut) {
            traits.add(CardProcessingTrait.OPT_OUT_AVAILABLE)
        }
        // This resolves to the abstract overload because the second argument is an EnumSet rather
        // than a Boolean, so subclasses only have to implement that one.
        detectCardOnInterface(interfaces, traits, listener)
    }

    companion object {
        @JvmField
        var CARD_REMOVAL_TIMEOUT_MILLISECONDS = 5_000
    }
}
