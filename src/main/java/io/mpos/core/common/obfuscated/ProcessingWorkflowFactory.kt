/*
 * Each public method builds one step of a payment workflow from the transaction, usually the
 * parent workflow and the callbacks the step reports to. The factory keeps only its injected
 * dependencies and no state for a transaction, so its methods can be called in any order and any
 * number of times. Processors go through wrapProcessor, so a step gets a TransactionLookup only
 * for an OnlineTransactionProcessor and null otherwise. The abort, void, error and disconnect
 * steps also get a context from createProcessorContext that carries the raw processor as well as
 * its lookup.
 */
package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.platform.AbstractImageHelper
import io.mpos.provider.ProviderOptions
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
 * makes a new PaymentTextDisplayerHelperCommon, so no helper is shared between steps. The void queue and
 * feature toggles reach only the steps that get a context from createProcessorContext.
 */
class ProcessingWorkflowFactory @Inject constructor(private val mProfiler: Profiler, private val mProviderOptions: ProviderOptions, private val mVoidQueue: VoidQueue, private val featureToggleManager: FeatureToggleManager) {
    /**
     * Only the wrapped lookup reaches this step, never the raw processor, so an offline processor
     * leaves the step with a null lookup.
     */
    fun createExecuteFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: DefaultTransactionListener): ExecuteTransactionPaymentWorkflow {
        return ExecuteTransactionPaymentWorkflow(transaction, parent, wrapProcessor(onlineProcessor), callbacks, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    /**
     * This step gets no display helper, unlike most other steps built here.
     */
    fun createMagstripePinEntryFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, allowPinBypass: Boolean, callbacks: DefaultTransactionListener): PinRequestWorkflow {
        return PinRequestWorkflow(transaction, parent, allowPinBypass, callbacks, mProfiler)
    }

    fun createSignatureFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, imageHelper: AbstractImageHelper?, booleanResultListener: BooleanCallback, callbacks: DefaultTransactionListener): RequestSignatureFragment {
        return RequestSignatureFragment(transaction, parent, imageHelper, booleanResultListener, callbacks, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    /**
     * Unlike createMagstripePinEntryFragment, this uses the PinRequestWorkflow constructor that takes an extra false
     * argument.
     */
    fun createPinEntryFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, allowPinBypass: Boolean, callbacks: DefaultTransactionListener): PinRequestWorkflow {
        return PinRequestWorkflow(transaction, parent, allowPinBypass, false, callbacks, mProfiler)
    }

    /**
     * No processor reaches this step; onlineAuthorization alone is handed on to say whether
     * authorization went online.
     */
    fun createExecuteOnAccessoryFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineAuthorization: Boolean, callbacks: DefaultTransactionListener): BaseWorkflowFragment {
        return ContinueOnAccessoryPaymentWorkflowFragment(transaction, parent, onlineAuthorization, callbacks, mProfiler)
    }

    /**
     * Like the execute step, finalizing sees only the lookup from wrapProcessor, which is null for
     * an offline processor.
     */
    fun createFinalizeFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: DefaultTransactionListener): FinalizeTransactionProcessor {
        return FinalizeTransactionProcessor(transaction, parent, wrapProcessor(onlineProcessor), callbacks, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    fun createIdentificationFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, foundCardListener: BooleanCallback, callbacks: DefaultTransactionListener): CustomerIdentificationFragment {
        return CustomerIdentificationFragment(transaction, parent, foundCardListener, callbacks, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    fun createVoidFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, processor: TransactionProcessor, callbacks: DefaultTransactionListener): BaseWorkflowFragment {
        // This builds the same VoidWithRecoveryWorkflow as createErrorFragment; only the VOID selector
        // differs.
        return VoidWithRecoveryWorkflow(transaction, parent, callbacks, PaymentTextDisplayerHelperCommon(), mProfiler, createProcessorContext(processor, transaction, parent.locale), TransactionKind.VOID)
    }

    /**
     * The context keeps both onlineProcessor and its lookup, so the abort step has the processor
     * even when the lookup is null.
     */
    fun createAbortFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: DefaultTransactionListener): BaseWorkflowFragment {
        return AbortTransaction(transaction, parent, callbacks, PaymentTextDisplayerHelperCommon(), mProfiler, createProcessorContext(onlineProcessor, transaction, parent.locale))
    }

    /**
     * The result picks the implementation: showPinKey true gives CreditDebitSelectionWorkflow
     * bound to the parent; false gives CreditDebitSelectionRequestWorkflow, which takes no parent
     * but gets a new display helper.
     */
    fun createCreditDebitSelector(transaction: DefaultTransaction, showPinKey: Boolean, parent: AbstractPaymentWorkflow, resultCallbacks: TransactionWorkflowListener): TransactionResultNotifier {
        return if (showPinKey) {
            CreditDebitSelectionWorkflow(transaction, parent, resultCallbacks)
        } else {
            CreditDebitSelectionRequestWorkflow(transaction, resultCallbacks, PaymentTextDisplayerHelperCommon())
        }
    }

    /**
     * Each call makes new country and currency resolvers, so no resolver state carries over
     * between DCC steps; this step gets no profiler.
     */
    fun createDccFragment(transaction: DefaultTransaction, onlineProcessor: OnlineTransactionProcessor, isOnline: Boolean, callbacks: Callback2): DccSelectionFragment {
        return DccSelectionFragment(transaction, onlineProcessor, callbacks, ArqcIssuerCountryResolver(), isOnline, ArqcCurrencyResolver(), PaymentTextDisplayerHelperCommon())
    }

    /**
     * The scheme is read from the transaction's payment details when the step is built, so those
     * details must already be set; each PaymentDetails the step hands back is wrapped by
     * createMagstripeWrapper.
     */
    fun createMagstripeWorkflowDefault(transaction: DefaultTransaction, processingOptions: ProcessingOptionsContainer, stateListener: OperationListener): BaseWorkflowFragment {
        return MagstripeServiceCodeWorkflow(transaction, processingOptions, { paymentDetails -> createMagstripeWrapper(paymentDetails) }, PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme), stateListener)
    }

    /**
     * Same as the default variant, except that the caller supplies how payment details become a
     * magstripe wrapper.
     */
    fun createMagstripeWorkflow(transaction: DefaultTransaction, processingOptions: ProcessingOptionsContainer, detailsProvider: MagstripeRefundWorkflow.MagstripeWrapperProvider, stateListener: OperationListener): BaseWorkflowFragment {
        return MagstripeServiceCodeWorkflow(transaction, processingOptions, detailsProvider, PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme), stateListener)
    }

    /**
     * This step gets neither a processor nor a display helper, only the transaction, parent,
     * callbacks and profiler.
     */
    fun createAccessoryAbortFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, callbacks: DefaultTransactionListener): TransactionAbortWorkflow {
        return TransactionAbortWorkflow(transaction, parent, callbacks, mProfiler)
    }

    fun createErrorFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: DefaultTransactionListener): BaseWorkflowFragment {
        // This is identical to createVoidFragment except for the ERROR selector.
        return VoidWithRecoveryWorkflow(transaction, parent, callbacks, PaymentTextDisplayerHelperCommon(), mProfiler, createProcessorContext(onlineProcessor, transaction, parent.locale), TransactionKind.ERROR)
    }

    /**
     * Unlike createAbortFragment, this step gets no display helper, though it gets the same
     * processor context.
     */
    fun createAccessoryDisconnectFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, callbacks: DefaultTransactionListener): BaseWorkflowFragment {
        return HeadlessAbortTransaction(transaction, parent, callbacks, mProfiler, createProcessorContext(onlineProcessor, transaction, parent.locale))
    }

    /**
     * The locale comes from the parent workflow; the same processor is passed both raw and through
     * wrapProcessor, so the context's lookup is null for an offline processor.
     */
    private fun createProcessorContext(processor: TransactionProcessor, transaction: DefaultTransaction, locale: Locale): VoidWithRecoveryFragment {
        return VoidWithRecoveryFragment(processor, transaction, locale, mProfiler, wrapProcessor(processor), mVoidQueue, mProviderOptions, featureToggleManager)
    }

    private fun createMagstripeWrapper(paymentDetails: PaymentDetails): PaymentDetailsMagstripeWrapper {
        return PaymentDetailsMagstripeWrapper(paymentDetails)
    }

    /**
     * For example, an OnlineTransactionProcessor gives a TransactionLookup around it, while any
     * other processor, or null, gives null.
     */
    private fun wrapProcessor(processor: TransactionProcessor?): TransactionLookup? {
        return if (processor is OnlineTransactionProcessor) {
            TransactionLookup(processor)
        } else null
    }
}
