package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.FeatureToggleManager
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
 * Builds the fragments (steps) of a payment workflow. Every step shares the injected profiler, and
 * each call makes a new PaymentTextDisplayerHelperCommon, so no display helper is shared between
 * steps. The void queue, provider options and feature toggles reach only the steps that void
 * through a VoidWithRecoveryFragment.
 */
class ProcessingWorkflowFactory @Inject constructor(
    private val mProfiler: Profiler,
    private val mProviderOptions: ProviderOptions,
    private val mVoidQueue: VoidQueue,
    private val featureToggleManager: FeatureToggleManager
) {
    fun createExecuteFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, listener: DefaultTransactionListener): ExecuteTransactionPaymentWorkflow {
        return ExecuteTransactionPaymentWorkflow(transaction, parent, wrapProcessor(onlineProcessor), listener, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    /**
     * PIN entry for magstripe payments.
     */
    fun createTransactionWorkflow(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, allowBypass: Boolean, listener: DefaultTransactionListener): PinRequestWorkflow {
        return PinRequestWorkflow(transaction, parent, allowBypass, listener, mProfiler)
    }

    /**
     * Unlike createTransactionWorkflow, this uses the PinRequestWorkflow constructor that takes an
     * extra false (not magstripe) argument.
     */
    fun createPinEntryFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, allowBypass: Boolean, listener: DefaultTransactionListener): PinRequestWorkflow {
        return PinRequestWorkflow(transaction, parent, allowBypass, false, listener, mProfiler)
    }

    fun createSignatureFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, imageHelper: AbstractImageHelper?, resultCallback: BooleanCallback, listener: DefaultTransactionListener): RequestSignatureFragment {
        return RequestSignatureFragment(transaction, parent, imageHelper, resultCallback, listener, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    fun createExecuteOnAccessoryFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineAuthorization: Boolean, listener: DefaultTransactionListener): BaseWorkflowFragment {
        return ContinueOnAccessoryPaymentWorkflowFragment(transaction, parent, onlineAuthorization, listener, mProfiler)
    }

    fun createFinalizeFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, listener: DefaultTransactionListener): FinalizeTransactionProcessor {
        return FinalizeTransactionProcessor(transaction, parent, wrapProcessor(onlineProcessor), listener, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    fun createIdentificationFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, resultCallback: BooleanCallback, listener: DefaultTransactionListener): CustomerIdentificationFragment {
        return CustomerIdentificationFragment(transaction, parent, resultCallback, listener, PaymentTextDisplayerHelperCommon(), mProfiler)
    }

    fun createVoidFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, processor: TransactionProcessor, listener: DefaultTransactionListener): BaseWorkflowFragment {
        // This builds the same VoidWithRecoveryWorkflow as createErrorFragment; only the VOID kind
        // differs.
        return VoidWithRecoveryWorkflow(transaction, parent, listener, PaymentTextDisplayerHelperCommon(), mProfiler, createVoidRecovery(processor, transaction, parent.locale), TransactionKind.VOID)
    }

    fun createAbortFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, listener: DefaultTransactionListener): BaseWorkflowFragment {
        return AbortTransaction(transaction, parent, listener, PaymentTextDisplayerHelperCommon(), mProfiler, createVoidRecovery(onlineProcessor, transaction, parent.locale))
    }

    /**
     * When showPinKey is true, the selection step is built and gets the parent workflow. Otherwise
     * the request step is built, which gets a display helper but no parent.
     */
    fun createCreditDebitSelector(transaction: DefaultTransaction, showPinKey: Boolean, parent: AbstractPaymentWorkflow, listener: TransactionWorkflowListener): TransactionResultNotifier {
        return if (showPinKey) {
            CreditDebitSelectionWorkflow(transaction, parent, listener)
        } else {
            CreditDebitSelectionRequestWorkflow(transaction, listener, PaymentTextDisplayerHelperCommon())
        }
    }

    fun createDccFragment(transaction: DefaultTransaction, onlineProcessor: OnlineTransactionProcessor, isOnline: Boolean, completionListener: Callback2): DccSelectionFragment {
        return DccSelectionFragment(transaction, onlineProcessor, completionListener, ArqcIssuerCountryResolver(), isOnline, ArqcCurrencyResolver(), PaymentTextDisplayerHelperCommon())
    }

    fun createMagstripeWorkflowDefault(transaction: DefaultTransaction, processingOptions: ProcessingOptionsContainer, listener: OperationListener): BaseWorkflowFragment {
        // The scheme is read from the transaction's payment details when the step is built, not
        // when it runs. Each provide call wraps the given details in a new
        // PaymentDetailsMagstripeWrapper.
        return MagstripeServiceCodeWorkflow(transaction, processingOptions, { paymentDetails -> PaymentDetailsMagstripeWrapper(paymentDetails) }, PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme), listener)
    }

    /**
     * This matches the default variant, except that the caller supplies how the details are
     * wrapped.
     */
    fun createMagstripeWorkflow(transaction: DefaultTransaction, processingOptions: ProcessingOptionsContainer, wrapperProvider: MagstripeRefundWorkflow.MagstripeWrapperProvider, listener: OperationListener): BaseWorkflowFragment {
        return MagstripeServiceCodeWorkflow(transaction, processingOptions, wrapperProvider, PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme), listener)
    }

    fun createAccessoryAbortFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, listener: DefaultTransactionListener): TransactionAbortWorkflow {
        return TransactionAbortWorkflow(transaction, parent, listener, mProfiler)
    }

    fun createErrorFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, listener: DefaultTransactionListener): BaseWorkflowFragment {
        // This is identical to createVoidFragment except for the ERROR kind.
        return VoidWithRecoveryWorkflow(transaction, parent, listener, PaymentTextDisplayerHelperCommon(), mProfiler, createVoidRecovery(onlineProcessor, transaction, parent.locale), TransactionKind.ERROR)
    }

    fun createAccessoryDisconnectFragment(transaction: DefaultTransaction, parent: AbstractPaymentWorkflow, onlineProcessor: TransactionProcessor, listener: DefaultTransactionListener): BaseWorkflowFragment {
        return HeadlessAbortTransaction(transaction, parent, listener, mProfiler, createVoidRecovery(onlineProcessor, transaction, parent.locale))
    }

    /**
     * The processor is passed both as is and wrapped, so the wrapped argument is null for
     * non-online processors. The locale is taken from the parent workflow when the step is built.
     */
    private fun createVoidRecovery(processor: TransactionProcessor, transaction: DefaultTransaction, locale: Locale): VoidWithRecoveryFragment {
        return VoidWithRecoveryFragment(processor, transaction, locale, mProfiler, wrapProcessor(processor), mVoidQueue, mProviderOptions, featureToggleManager)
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
