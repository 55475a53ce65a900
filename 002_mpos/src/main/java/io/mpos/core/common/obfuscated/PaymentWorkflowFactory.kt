package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale
import javax.inject.Inject

/**
 * Builds the steps of a payment workflow. Every step shares the injected profiler, and each call
 * makes a new PaymentTextDisplayerHelper, so no helper is shared between steps. The void queue and
 * feature toggles reach only the steps that get a context from createProcessorContext.
 */
class PaymentWorkflowFactory @Inject constructor(private val mProfiler: Profiler, private val mVoidQueue: VoidQueue, private val featureToggleManager: FeatureToggleManager) {
    fun createOnlineWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: FragmentListener): ExecuteTransactionWorkflow {
        return ExecuteTransactionWorkflow(transaction, parent, wrapProcessor(onlineProcessor), callbacks, PaymentTextDisplayerHelper(), mProfiler)
    }

    fun createWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, useExternalVerificationMethod: Boolean, callbacks: FragmentListener): PinRequestState {
        return PinRequestState(transaction, parent, useExternalVerificationMethod, callbacks, mProfiler)
    }

    fun createImageWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, imageHelper: AbstractImageHelper, booleanResultListener: BooleanResultListener, callbacks: FragmentListener): SignaturePaymentWorkflowFragment {
        return SignaturePaymentWorkflowFragment(transaction, parent, imageHelper, booleanResultListener, callbacks, PaymentTextDisplayerHelper(), mProfiler)
    }

    /**
     * Unlike createWorkflow, this uses the PinRequestState constructor that takes an extra false
     * argument.
     */
    fun createSimpleWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, useExternalVerificationMethod: Boolean, callbacks: FragmentListener): PinRequestState {
        return PinRequestState(transaction, parent, useExternalVerificationMethod, false, callbacks, mProfiler)
    }

    fun createFlagWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, flag: Boolean, callbacks: FragmentListener): FlagWorkflowFragment {
        return FlagWorkflowFragment(transaction, parent, flag, callbacks, mProfiler)
    }

    fun createOfflineWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: FragmentListener): TransactionFinalizer {
        return TransactionFinalizer(transaction, parent, wrapProcessor(onlineProcessor), callbacks, PaymentTextDisplayerHelper(), mProfiler)
    }

    fun createCardWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, foundCardListener: BooleanResultListener, callbacks: FragmentListener): CustomerIdentificationState {
        return CustomerIdentificationState(transaction, parent, foundCardListener, callbacks, PaymentTextDisplayerHelper(), mProfiler)
    }

    fun createVoidWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, processor: TransactionProcessor, callbacks: FragmentListener): TransactionFinisher {
        // This builds the same TransactionFinisher as createErrorWorkflow; only the VOID selector
        // differs.
        return TransactionFinisher(transaction, parent, callbacks, PaymentTextDisplayerHelper(), mProfiler, createProcessorContext(processor, transaction, parent.locale), ProcessorFactory.VOID)
    }

    fun createCaptureWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: FragmentListener): AbortTransactionWorkflow {
        return AbortTransactionWorkflow(transaction, parent, callbacks, PaymentTextDisplayerHelper(), mProfiler, createProcessorContext(onlineProcessor, transaction, parent.locale))
    }

    /**
     * When showPinKey is true, the response state is built and gets the parent workflow. Otherwise
     * the selection state is built, which gets a text helper but no parent.
     */
    fun createFormWorkflow(transaction: DefaultTransaction, showPinKey: Boolean, parent: AbstractPaymentWorkflow, resultCallbacks: WorkflowResultCallbacks): AbstractTransactionState {
        return if (showPinKey) {
            CreditDebitResponseState(transaction, parent, resultCallbacks)
        } else {
            CreditDebitSelectionState(transaction, resultCallbacks, PaymentTextDisplayerHelper())
        }
    }

    fun createOnlineProcessingWorkflow(transaction: DefaultTransaction, onlineProcessor: OnlineTransactionProcessor, browserRegistered: Boolean, callbacks: WorkflowCallbacks): DynamicCurrencyConversionState {
        return DynamicCurrencyConversionState(transaction, onlineProcessor, callbacks, PrimaryCurrencyResolver(), browserRegistered, SecondaryCurrencyResolver(), PaymentTextDisplayerHelper())
    }

    fun createDefaultMagstripeWorkflow(transaction: DefaultTransaction, processingOptions: ProcessingOptionsContainer, stateListener: StateListener): MagstripeServiceCodeWorkflow {
        // The scheme is read from the transaction's payment details when the workflow is built,
        // not when it runs. Each provide call wraps the given details in a new
        // PaymentDetailsMagstripeWrapper.
        return MagstripeServiceCodeWorkflow(transaction, processingOptions, { paymentDetails -> createMagstripeWrapper(paymentDetails) }, PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme), stateListener)
    }

    /**
     * This matches the default variant, except that the caller supplies how the details are
     * wrapped.
     */
    fun createMagstripeWorkflow(transaction: DefaultTransaction, processingOptions: ProcessingOptionsContainer, detailsProvider: PaymentDetailsProviders.PaymentDetailsProvider, stateListener: StateListener): MagstripeServiceCodeWorkflow {
        return MagstripeServiceCodeWorkflow(transaction, processingOptions, detailsProvider, PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme), stateListener)
    }

    fun createOnlineTransactionWorkflow(transaction: DefaultTransaction, onlineProcessor: OnlineTransactionProcessor, lifecycle: Lifecycle): SurchargeQueryHandler {
        return SurchargeQueryHandler(transaction, onlineProcessor, lifecycle, PaymentTextDisplayerHelper())
    }

    fun createDetailsWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, callbacks: FragmentListener): CardProcessingAbortFragment {
        return CardProcessingAbortFragment(transaction, parent, callbacks, mProfiler)
    }

    fun createErrorWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: FragmentListener): TransactionFinisher {
        // This is identical to createVoidWorkflow except for the ERROR selector.
        return TransactionFinisher(transaction, parent, callbacks, PaymentTextDisplayerHelper(), mProfiler, createProcessorContext(onlineProcessor, transaction, parent.locale), ProcessorFactory.ERROR)
    }

    fun createLookupWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: FragmentListener): HeadlessAbortWorkflow {
        return HeadlessAbortWorkflow(transaction, parent, callbacks, mProfiler, createProcessorContext(onlineProcessor, transaction, parent.locale))
    }

    /**
     * The processor is passed both as is and wrapped, so the wrapped argument is null for
     * non-online processors. The locale is taken from the parent workflow when the step is built.
     */
    private fun createProcessorContext(processor: TransactionProcessor, transaction: DefaultTransaction, locale: Locale): TransactionVoidRecovery {
        return TransactionVoidRecovery(processor, transaction, locale, mProfiler, wrapProcessor(processor), mVoidQueue, featureToggleManager)
    }

    private fun createMagstripeWrapper(paymentDetails: PaymentDetails): PaymentDetailsMagstripeWrapper {
        return PaymentDetailsMagstripeWrapper(paymentDetails)
    }

    /**
     * Only an OnlineTransactionProcessor gets a TransactionLookup. Any other processor, or null,
     * yields null, so steps built around such a processor receive no lookup.
     */
    private fun wrapProcessor(processor: TransactionProcessor?): TransactionLookup? {
        return if (processor is OnlineTransactionProcessor) {
            TransactionLookup(processor)
        } else null
    }
}
