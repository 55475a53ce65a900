/*
 * Drives one card transaction on a payment accessory, from the first prompt to the final result.
 * It first checks that an accessory is present and shows either a present-card prompt or a
 * processing prompt, depending on whether NFC is among the resolved interfaces. It then asks the
 * accessory's card processing module to start the transaction. The module calls back with the
 * interface it selected, and the workflow stores a listener chosen by that interface and the
 * transaction type. Approval, failure and abort results are then routed through the stored
 * listener, which receives a lambda running the base class handling.
 */
package io.mpos.shared.workflows

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.core.common.obfuscated.FragmentFactory
import io.mpos.core.common.obfuscated.NoOpPaymentTextDisplayer
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.WorkflowListener
import io.mpos.core.common.obfuscated.AbstractPaymentWorkflow
import io.mpos.core.common.obfuscated.ChargeContactlessTransactionListener
import io.mpos.core.common.obfuscated.PaymentChargeContactTransactionListener
import io.mpos.core.common.obfuscated.PaymentChargeQuickChipTransactionListener
import io.mpos.core.common.obfuscated.RefundContactTransactionListener
import io.mpos.core.common.obfuscated.PaymentRefundContactlessTransactionListener
import io.mpos.core.common.obfuscated.FallbackWorkflowListener
import io.mpos.core.common.obfuscated.PaymentUsRefundContactlessTransactionListener
import io.mpos.core.common.obfuscated.PaymentTextDisplayerCommon
import io.mpos.core.common.obfuscated.ActiveInterfaceResolver
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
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
 * Workflow including 'charge', 'refund' and 'card data verification' transactions
 */
class PaymentChargeRefundWorkflow @AssistedInject constructor(transactionProcessor: TransactionProcessor, configuration: Configuration,
                                                              locale: Locale, transaction: DefaultTransaction, @Assisted interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>,
                                                              @Assisted val quickChipEnabled: Boolean, fragmentFactory: FragmentFactory, abstractImageHelper: AbstractImageHelper?,
                                                              profiler: Profiler, paymentTextDisplayerCommon: PaymentTextDisplayerCommon, paymentTextDisplayerHelperCommon: PaymentTextDisplayerHelperCommon)
    : AbstractPaymentWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, abstractImageHelper,
        profiler, paymentTextDisplayerCommon, paymentTextDisplayerHelperCommon) {

    companion object {
        private const val tag = "PaymentWorkflowRevised"
    }

    /**
     * Overwritten on every call to listenerForSelectedInterface, and left null when the module
     * reports no interface.
     */
    var selectedInterface: AbstractCardProcessingModule.ActiveInterface? = null
    /**
     * Starts as a fallback bound to this workflow, so the return methods have a listener to
     * delegate to before any interface is selected; listenerForSelectedInterface replaces it.
     */
    private var workflowListener: WorkflowListener = FallbackWorkflowListener(this)
    /**
     * Computed once in init and not changed afterwards; it decides which first prompt is shown and
     * is passed unchanged to the card processing module.
     */
    private val activeInterfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>

    init {
        // The resolver combines the processing options with the interfaces given at creation, so
        // the result may differ from the injected set.
        activeInterfaces = ActiveInterfaceResolver.resolveActiveInterfaces(configuration.processingOptionsContainer, interfaces)
    }

    /**
     * Ends the transaction with an ACCESSORY_ERROR if there is no accessory; otherwise it prepares
     * the payment details and shows the first prompt, and that prompt path later calls
     * startTransaction.
     */
    override fun internalStart() {
        val accessory: AbstractPaymentAccessory? = transaction.accessory
        if (accessory == null) {
            errorTransaction(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory is null during transaction start"))
            return
        }

        accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()

        // The !! throws if paymentDetails is null, and the cast throws if the details are not
        // DefaultPaymentDetails. Customer verification is reset to NONE before any card is read.
        val paymentDetails = transaction.paymentDetails!! as DefaultPaymentDetails
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE)

        // For example, a resolved set of {ICC} skips the present-card prompt and goes straight to
        // the processing prompt, while {ICC, NFC} asks for the card.
        if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.NFC)) {

            displayPresentCard()
        } else {
            displayProcessing()
        }
    }

    /**
     * Moves the transaction to AWAITING_CARD, shows PRESENT_CARD and then starts the transaction,
     * either at once or after the prompt succeeds.
     */
    private fun displayPresentCard() {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD)

        val accessory = transaction.accessory
        // Accessories with NO_NFC_START_DISPLAY get the prompt without a completion listener, so
        // the transaction starts right after it is requested. All other accessories start only
        // when the prompt reports success, and a prompt failure ends the transaction with
        // ERROR_TERMINAL_ERROR.
        if (accessory.paymentAccessoryRequirements.contains(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)) {
            paymentTextDisplayerHelper.displayPrompt(accessory as PaymentAccessory,
                    LocalizationPrompt.PRESENT_CARD,
                    null,
                    transaction.type,
                    createAmountString())
            startTransaction()
        } else {
            paymentTextDisplayerHelper.displayPromptWithListener(accessory as PaymentAccessory,
                    object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                        override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                            startTransaction()
                        }

                        override fun onOperationFailure(operator: Accessory, error: MposError) {
                            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                        }
                    },
                    LocalizationPrompt.PRESENT_CARD,
                    transaction.type, transaction.amount,
                    transaction.currency,
                    createAmountString())
        }

    }

    /**
     * Used when NFC is not active. It sets AWAITING_EXECUTION and shows PROCESSING_TRANSACTION,
     * starting the transaction only on prompt success; a failure ends it with
     * ERROR_TERMINAL_ERROR.
     */
    private fun displayProcessing() {
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
        paymentTextDisplayerHelper.displayPromptWithListener(transaction.accessory as PaymentAccessory,
                object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                    override fun onOperationSuccess(accessory: Accessory, data: LocalizationPrompt) {
                        startTransaction()
                    }

                    override fun onOperationFailure(operator: Accessory, error: MposError) {
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                    }
                },
                LocalizationPrompt.PROCESSING_TRANSACTION, transaction.type, transaction.amount, transaction.currency)
    }

    /**
     * Marks the start of on-device processing for the profiler, then hands control to the
     * accessory's card processing module.
     */
    private fun startTransaction() {
        val accessory = transaction.accessory
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentChargeRefundWorkflow")

        // The method reference lets the module request a listener only after it knows which
        // interface the card used; the listener returned receives the transaction callbacks from
        // then on.
        accessory.cardProcessingModule.startTransaction(transaction, pinBypassAllowed(), aidEvaluator, behaviors, activeInterfaces, this::listenerForSelectedInterface)
    }


    /**
     * Records the interface and picks the listener from the interface and the transaction type.
     * For example, ICC with CHARGE and quickChipEnabled true gives the quick chip listener, while
     * ICC with VERIFICATION gives it whatever the flag says. NFC with REFUND and US EMV refund
     * enabled gives the US refund listener. Any unmatched combination, including a null interface,
     * gives a fallback that carries a message naming the type.
     */
    internal fun listenerForSelectedInterface(selectedInterface: AbstractCardProcessingModule.ActiveInterface?): CardProcessingStartTransactionListener {
        this.selectedInterface = selectedInterface
        workflowListener = when (selectedInterface) {
            AbstractCardProcessingModule.ActiveInterface.ICC -> {
                when (transaction.type) {
                    TransactionType.CHARGE -> if (quickChipEnabled) createPaymentChargeQuickChipTransactionListener() else createPaymentChargeContactTransactionListener()
                    TransactionType.VERIFICATION -> createPaymentChargeQuickChipTransactionListener()
                    TransactionType.REFUND -> createRefundContactTransactionListener()
                    else -> FallbackWorkflowListener(this, "Did not find Contact Workflow Listener " + transaction.type)
                }
            }
            AbstractCardProcessingModule.ActiveInterface.NFC -> {
                when (transaction.type) {
                    TransactionType.CHARGE, TransactionType.VERIFICATION -> createChargeContactlessTransactionListener()
                    // A contactless refund is set to offline approval once NFC has been selected.
                    TransactionType.REFUND -> {
                        // This happens as a side effect of choosing the listener, so the approval
                        // type changes at the moment the module reports NFC.
                        transaction.setApprovalType(TransactionFlags.ApprovalType.OFFLINE)
                        if (configuration.processingOptionsContainer.isUsEmvRefundEnabled) {
                            createPaymentUsRefundContactlessTransactionListener()
                        } else {
                            createPaymentRefundContactlessTransactionListener()
                        }
                    }
                    else -> FallbackWorkflowListener(this, "Did not find Contactless Workflow Listener " + transaction.type)
                }
            }
            else -> FallbackWorkflowListener(this, "Did not find Contactless Workflow Listener " + transaction.type)
        }
        // The Kotlin cast throws ClassCastException if the chosen listener, fallback included,
        // does not implement CardProcessingStartTransactionListener.
        return workflowListener as CardProcessingStartTransactionListener
    }

    /**
     * Each create method builds a new listener from the shared transaction, profiler, displayers
     * and processing options, and passes this workflow so the listener can report back.
     */
    private fun createRefundContactTransactionListener(): RefundContactTransactionListener {
        return RefundContactTransactionListener(transaction, profiler, paymentTextDisplayer, paymentTextDisplayerHelper, configuration.processingOptionsContainer, this)
    }

    private fun createChargeContactlessTransactionListener(): ChargeContactlessTransactionListener {
        // Only the contactless charge listener also receives the fragment factory.
        return ChargeContactlessTransactionListener(transaction, profiler, paymentTextDisplayer, paymentTextDisplayerHelper, configuration.processingOptionsContainer, this, fragmentFactory)
    }

    private fun createPaymentRefundContactlessTransactionListener(): PaymentRefundContactlessTransactionListener {
        // Both contactless refund listeners get a no-op text displayer in place of the workflow's
        // displayer, and keep the displayer helper.
        return PaymentRefundContactlessTransactionListener(transaction, profiler, NoOpPaymentTextDisplayer(), paymentTextDisplayerHelper, configuration.processingOptionsContainer, this)
    }

    private fun createPaymentUsRefundContactlessTransactionListener(): PaymentUsRefundContactlessTransactionListener {
        return PaymentUsRefundContactlessTransactionListener(transaction, profiler, NoOpPaymentTextDisplayer(), paymentTextDisplayerHelper, configuration.processingOptionsContainer, this)
    }

    private fun createPaymentChargeContactTransactionListener(): PaymentChargeContactTransactionListener {
        return PaymentChargeContactTransactionListener(transaction, profiler, paymentTextDisplayer, paymentTextDisplayerHelper, configuration.processingOptionsContainer, this)
    }

    private fun createPaymentChargeQuickChipTransactionListener(): PaymentChargeQuickChipTransactionListener {
        return PaymentChargeQuickChipTransactionListener(transaction, profiler, paymentTextDisplayer, paymentTextDisplayerHelper, configuration.processingOptionsContainer, this)
    }

    /**
     * The current listener decides how and whether the base approval handling runs, by calling the
     * lambda it is given.
     */
    override fun returnApproved() {
        workflowListener.onReturnApproved { super.returnApproved() }
    }

    /**
     * Failure follows the same pattern: the base failure handling runs only through the listener's
     * lambda, with the same error passed on.
     */
    override fun returnFailure(error: MposError) {
        workflowListener.onReturnFailure(error) { super.returnFailure(error) }
    }

    /**
     * Abort success is routed through the listener in the same way as approval and failure.
     */
    override fun returnAbortSuccess() {
        workflowListener.onReturnAbortSuccess { super.returnAbortSuccess() }
    }
}
