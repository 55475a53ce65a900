/*
 * Runs a card charge, verification or refund on the transaction's accessory. internalStart checks
 * the accessory, clears the detailed customer verification and shows either a present-card or a
 * processing prompt, depending on whether NFC is in the filtered interface set. Once that prompt
 * succeeds (or at once, for accessories that need no NFC start display), startTransaction hands
 * the card processing module a callback that picks a listener from the interface it reports and
 * the transaction type. The picked listener is kept in workflowListener, and the approved, failure
 * and abort-success results pass through it before the base class handles them.
 */
package io.mpos.shared.workflows

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.accessories.Accessory
import io.mpos.core.common.obfuscated.AbstractPaymentWorkflow
import io.mpos.core.common.obfuscated.ActiveInterfaceFilter
import io.mpos.core.common.obfuscated.CardProcessingDoneCallbacks
import io.mpos.core.common.obfuscated.CompletionStatusPromptHandler
import io.mpos.core.common.obfuscated.ContactChargeTransactionListener
import io.mpos.core.common.obfuscated.PaymentRefundContactTransactionListener
import io.mpos.core.common.obfuscated.ContactlessTransactionListener
import io.mpos.core.common.obfuscated.CardProcessingStartTransactionUnknownListener
import io.mpos.core.common.obfuscated.ProcessingStartListener
import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayer
import io.mpos.core.common.obfuscated.OnDevicePaymentListener
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.ProcessingWorkflowFactory
import io.mpos.core.common.obfuscated.QuickChipPaymentChargeListener
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType

import java.util.EnumSet
import java.util.Locale

/**
 * interfaces and quickChipEnabled are given per instance through assisted injection; every other
 * dependency comes from the injector and is passed unchanged to AbstractPaymentWorkflow.
 */
class PaymentChargeRefundWorkflow @AssistedInject constructor(
    transactionProcessor: TransactionProcessor,
    configuration: Configuration,
    locale: Locale,
    transaction: DefaultTransaction,
    @Assisted interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>,
    @Assisted val quickChipEnabled: Boolean,
    fragmentFactory: ProcessingWorkflowFactory,
    abstractImageHelper: AbstractImageHelper?,
    profiler: Profiler,
    paymentTextDisplayerCommon: DefaultPaymentAccessoryDisplayer,
    paymentTextDisplayerHelperCommon: PaymentTextDisplayerHelperCommon
) : AbstractPaymentWorkflow(
    transactionProcessor,
    configuration,
    locale,
    transaction,
    fragmentFactory,
    abstractImageHelper,
    profiler,
    paymentTextDisplayerCommon,
    paymentTextDisplayerHelperCommon
) {

    companion object {
        private const val tag = "PaymentWorkflowRevised"
    }

    /**
     * Stays null until the card processing module calls back into listenerForSelectedInterface; it
     * then holds whatever interface was reported, which may itself be null.
     */
    var selectedInterface: AbstractCardProcessingModule.ActiveInterface? = null

    /**
     * Starts as an unknown-interface listener so that the three return overrides have something to
     * delegate to even if they run before an interface is chosen; listenerForSelectedInterface
     * replaces it.
     */
    private var workflowListener: CardProcessingDoneCallbacks =
        CardProcessingStartTransactionUnknownListener(this)

    /**
     * Computed once at construction from the requested interfaces and the processing options
     * container; the same set decides the opening prompt in internalStart and is passed to the
     * card processing module.
     */
    private val activeInterfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface> =
        ActiveInterfaceFilter.filterAllowedInterfaces(
            configuration.processingOptionsContainer,
            interfaces
        )

    override fun internalStart() {
        val startMessage = "starting workflow: $this"
        // With no accessory the workflow ends here through errorTransaction: no state change is
        // propagated and no prompt is shown.
        if (transaction.accessory == null) {
            /* Check that the accessory exists */
            errorTransaction(
                DefaultMposError(
                    ErrorType.ACCESSORY_ERROR,
                    "Accessory is null during transaction start"
                )
            )
            return
        }
        // Stops the display module's timed return to the idle screen before any payment prompt is
        // put on the accessory.
        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()
        // Resets the detailed customer verification to NONE on every start; this requires
        // paymentDetails to be a non-null DefaultPaymentDetails.
        val paymentDetails: PaymentDetails? = transaction.paymentDetails
        (paymentDetails as DefaultPaymentDetails)
            .customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
        // For example, a filtered set of ICC and NFC leads to AWAITING_CARD and the present-card
        // prompt, while a set holding only ICC leads to AWAITING_EXECUTION and the processing
        // prompt.
        if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.NFC)) {
            displayPresentCard()
        } else {
            displayProcessing()
        }
    }

    private fun displayPresentCard() {
        // The state changes before any prompt is requested, so the transaction reports
        // AWAITING_CARD even if the prompt later fails.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD)
        val accessory = transaction.accessory
        // With NO_NFC_START_DISPLAY the prompt is sent through showPromptForType and
        // startTransaction follows immediately without waiting for a result; otherwise
        // startTransaction runs only from the success callback of showChargePrompt.
        if (accessory.paymentAccessoryRequirements.contains(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)) {
            paymentTextDisplayerHelper.showPromptForType(
                accessory,
                LocalizationPrompt.PRESENT_CARD, null, transaction.type, createAmountString()
            )
            startTransaction()
        } else {
            paymentTextDisplayerHelper.showChargePrompt(
                accessory,
                object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                    override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                        startTransaction()
                    }

                    // A failed prompt ends the transaction with ERROR_TERMINAL_ERROR, and the card
                    // transaction is never started.
                    override fun onOperationFailure(operator: Accessory, error: MposError) {
                        errorTransaction(
                            TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                            error
                        )
                    }
                },
                LocalizationPrompt.PRESENT_CARD,
                transaction.type,
                transaction.amount,
                transaction.currency,
                createAmountString()
            )
        }
    }

    private fun displayProcessing() {
        // Contact-only path: no card is awaited yet, so the state is AWAITING_EXECUTION and the
        // processing prompt is shown instead of the present-card prompt.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
        paymentTextDisplayerHelper.showChargePrompt(
            transaction.accessory,
            object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                    startTransaction()
                }

                override fun onOperationFailure(operator: Accessory, error: MposError) {
                    errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                        error
                    )
                }
            },
            LocalizationPrompt.PROCESSING_TRANSACTION, transaction.type, transaction.amount,
            transaction.currency
        )
    }

    private fun startTransaction() {
        // An abort accepted while the prompt was being shown has ended the payment: the card
        // transaction is not started.
        if (state == PaymentWorkflowState.ABORT) {
            return
        }
        // This local label shadows the companion constant and names the profiler measurement begun
        // on the next line.
        val tag = "PaymentChargeRefundWorkflow"
        val accessory = transaction.accessory
        ProcessingOnDeviceMeasurement.reportBegin(profiler, tag)
        // listenerForSelectedInterface is passed as a function reference, so the listener is not
        // chosen here but when the module invokes it with the selected interface.
        accessory.cardProcessingModule.startTransaction(
            transaction,
            pinBypassAllowed(), aidEvaluator, behaviors, activeInterfaces,
            ::listenerForSelectedInterface
        )
    }

    // Picks the transaction listener matching the card interface and the transaction type.
    private fun listenerForSelectedInterface(
        selectedInterface: AbstractCardProcessingModule.ActiveInterface?,
    ): CardProcessingStartTransactionListener {
        // Recorded before the listener is chosen, so the field reflects the reported interface
        // even when it maps to the unknown listener.
        this.selectedInterface = selectedInterface
        // ICC charge picks the quick chip listener only when quickChipEnabled is true, else the
        // contact charge listener; ICC verification always uses the quick chip listener whatever
        // the flag says; NFC charge and verification share the contactless charge listener. Any
        // other type, or a null or other interface, gets an unknown listener carrying a message
        // with the transaction type.
        workflowListener = when (selectedInterface) {
            AbstractCardProcessingModule.ActiveInterface.ICC -> {
                when (transaction.type) {
                    TransactionType.CHARGE -> if (quickChipEnabled) {
                        createPaymentChargeQuickChipTransactionListener()
                    } else {
                        createPaymentChargeContactTransactionListener()
                    }

                    TransactionType.VERIFICATION ->
                        createPaymentChargeQuickChipTransactionListener()

                    TransactionType.REFUND -> createRefundContactTransactionListener()

                    else -> CardProcessingStartTransactionUnknownListener(
                        this,
                        "Did not find Contact Workflow Listener ${transaction.type}"
                    )
                }
            }

            AbstractCardProcessingModule.ActiveInterface.NFC -> {
                when (transaction.type) {
                    TransactionType.CHARGE, TransactionType.VERIFICATION ->
                        createChargeContactlessTransactionListener()

                    // The US EMV refund option decides whether a contactless refund uses
                    // ProcessingStartListener or ContactlessTransactionListener.
                    // A contactless refund is set to offline approval once NFC has been selected.
                    TransactionType.REFUND -> {
                        // Set before either refund listener is built, so both contactless refund
                        // paths see OFFLINE approval; a contact refund keeps the approval type it
                        // already had.
                        transaction.approvalType = TransactionFlags.ApprovalType.OFFLINE
                        if (configuration.processingOptionsContainer.isUsEmvRefundEnabled) {
                            createPaymentUsRefundContactlessTransactionListener()
                        } else {
                            createPaymentRefundContactlessTransactionListener()
                        }
                    }

                    else -> CardProcessingStartTransactionUnknownListener(
                        this, "Did not find Contactless Workflow Listener ${transaction.type}"
                    )
                }
            }

            else -> CardProcessingStartTransactionUnknownListener(
                this,
                "Did not find Contactless Workflow Listener ${transaction.type}"
            )
        }
        // The cast requires every listener chosen above, the unknown placeholder included, to also
        // be a CardProcessingStartTransactionListener.
        return workflowListener as CardProcessingStartTransactionListener
    }

    /**
     * Contact refunds use their own listener, independent of quickChipEnabled.
     */
    private fun createRefundContactTransactionListener(): PaymentRefundContactTransactionListener {
        return PaymentRefundContactTransactionListener(
            transaction, profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper, configuration.processingOptionsContainer, this
        )
    }

    /**
     * The contactless charge listener is the only one here that also receives fragmentFactory.
     */
    private fun createChargeContactlessTransactionListener(): OnDevicePaymentListener {
        return OnDevicePaymentListener(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this,
            fragmentFactory,
        )
    }

    /**
     * Both contactless refund listeners get a fresh CompletionStatusPromptHandler instead of the
     * shared paymentTextDisplayer that the charge listeners receive.
     */
    private fun createPaymentRefundContactlessTransactionListener(): ContactlessTransactionListener {
        return ContactlessTransactionListener(
            transaction,
            profiler,
            CompletionStatusPromptHandler(),
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    private fun createPaymentUsRefundContactlessTransactionListener(): ProcessingStartListener {
        return ProcessingStartListener(
            transaction,
            profiler,
            CompletionStatusPromptHandler(),
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    private fun createPaymentChargeContactTransactionListener(): ContactChargeTransactionListener {
        return ContactChargeTransactionListener(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    private fun createPaymentChargeQuickChipTransactionListener(): QuickChipPaymentChargeListener {
        return QuickChipPaymentChargeListener(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    /**
     * The base class approval runs only when the current listener invokes the whenDone callback,
     * so the listener's own completion work comes first.
     */
    override fun returnApproved() {
        workflowListener.whenDone { super.returnApproved() }
    }

    /**
     * The same error object goes to the listener and then to the base class once whenFailed calls
     * back.
     */
    override fun returnFailure(error: MposError) {
        workflowListener.whenFailed(error) { super.returnFailure(error) }
    }

    /**
     * An accepted abort reaches the base class only after the current listener calls back through
     * whenFinished.
     */
    override fun returnAbortSuccess() {
        workflowListener.whenFinished { super.returnAbortSuccess() }
    }
}
