/*
 * Picks and builds the concrete transaction process for each kind of request. These requests are
 * new transactions from parameters, lookups by session identifier, processes for an existing
 * transaction, account-based payments, amendments that need no accessory, and offline charges and
 * refunds. Each public method checks the parameters type, workflow or scheme and rejects
 * unsupported combinations by throwing MposRuntimeException with a PARAMETER_INVALID error.
 * Otherwise it constructs one process class, wired with the collaborators held in the fields.
 * Card-present flows end in createDefaultProcess, while gift card, activation, balance inquiry and
 * cashout requests go to a fresh TransactionProcessFactory built with the shared profiler.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the shared collaborators once, so every factory method can hand the same provider,
 * tracker, modules, delay settings and profiler to the processes it builds.
 */
public class TransactionProcessFactory2 {

    private final DelayConfig delayConfig;
    private final Profiler profiler;
    /**
     * These references are assigned only in the constructor, so every process created by one
     * factory instance shares the same provider, tracker, registration service and modules.
     */
    private DefaultProvider provider;
    private DefaultTransactionProvider transactionProvider;
    private TransactionLocalRegistrationService registrationService;
    private DefaultAccessoryModule accessoryModule;
    private DefaultAccessibilityModule accessibilityModule;
    private ProcessTracker processTracker;

    /**
     * No argument is checked for null here. A null collaborator is simply passed on to the
     * processes, or called, as transactionProvider is in the ongoing-process assertions.
     */
    public TransactionProcessFactory2(DefaultProvider provider, TransactionLocalRegistrationService registrationService, DefaultAccessoryModule accessoryModule, DefaultAccessibilityModule accessibilityModule, ProcessTracker processTracker, DefaultTransactionProvider transactionProvider, DelayConfig delayConfig, Profiler profiler) {
        this.provider = provider;
        this.registrationService = registrationService;
        this.accessoryModule = accessoryModule;
        this.accessibilityModule = accessibilityModule;
        this.processTracker = processTracker;
        this.transactionProvider = transactionProvider;
        this.delayConfig = delayConfig;
        this.profiler = profiler;
    }

    /**
     * Unlike the other creators, this one hands the factory itself to the new lookup process. It
     * also builds a fresh centered localization provider over the singleton LocalizationServer and
     * a new accessory operation adapter for each call.
     */
    public StartableTransactionProcess createProcessFromIdentifier(final String transactionSessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters parameters, TransactionProcessListener listener) {
        return new WrappingLookupTransactionProcess(transactionSessionIdentifier, provider, processTracker, accessoryParameters, accessoryModule, registrationService, parameters, listener, this, new CenteredLocalizationProvider(LocalizationServer.getInstance()), new AccessoryOperationAdapter(new PaymentTextDisplayerHelperCommon()), delayConfig);
    }

    public StartableTransactionProcess createTransactionProcess(final TransactionParameters transactionParameters, final AccessoryParameters accessoryParameters, final TransactionProcessParameters parameters, final TransactionProcessListener listener) {
        // Dispatches on the parameters type first, and only CHARGE, VERIFICATION and REFUND then
        // look at the workflow.
        switch (transactionParameters.getParametersType()) {
            case CHARGE:
            case VERIFICATION:
                // CHARGE and VERIFICATION share the same workflow branching, so a verification
                // with the ALTERNATIVE_PAYMENT_METHOD workflow also gets a barcode scanner
                // process.
                switch (transactionParameters.getWorkflow()) {
                    case ALTERNATIVE_PAYMENT_METHOD: {
                        // This branch asserts that no non-card process is ongoing, whereas the
                        // gift card and default branches assert on card processes. The assertion
                        // runs before anything is constructed, so if it throws, no process object
                        // exists.
                        transactionProvider.assertNonCardProcessNotOngoing();
                        // The first argument is null because this builds a new transaction from
                        // parameters. createProcessForTransaction does the opposite, passing the
                        // transaction and null parameters.
                        return new BarcodeScannerTransactionProcess(null, transactionParameters, accessoryParameters, accessoryModule, provider, processTracker, registrationService, listener, new PaymentTextDisplayerHelperCommon(), delayConfig);
                    }
                    case GIFT_CARD: {
                        transactionProvider.assertCardProcessNotOngoing();
                        // A new TransactionProcessFactory is created on every call. It receives
                        // only this factory's profiler, so no state carries over between calls.
                        return new TransactionProcessFactory(this.profiler).createProcessForParameters(processTracker, provider, accessoryModule, transactionParameters, accessoryParameters, listener, delayConfig);
                    }
                    default: {
                        transactionProvider.assertCardProcessNotOngoing();
                        // In the default case, the online card-present process has no session
                        // identifier and no existing transaction, only the parameters.
                        return createDefaultProcess(TransactionMode.ONLINE, transactionParameters, accessoryParameters, parameters, listener, null, null);
                    }
                }
            case REFUND: {
                // The card-process assertion runs before the workflow check. An
                // alternative-payment refund therefore still triggers the assertion before being
                // rejected.
                transactionProvider.assertCardProcessNotOngoing();
                // Alternative-payment refunds are refused here. Refunds tied to an account scheme
                // are built by createAccountTransactionProcess instead.
                if (transactionParameters.getWorkflow() == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
                    throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters and " + transactionParameters.getWorkflow() + " Workflow!"));
                }
                // A refund that references an earlier transaction becomes a
                // RefundTransactionProcess, which receives neither the accessory parameters nor
                // the process parameters, hence the warning. A refund without a reference runs as
                // a card-present online process.
                if (transactionParameters.getReferencedTransactionIdentifier() != null) {
                    Log.w("TransactionProcessFactory", "Deprecated, accessory parameters are being ignored. Please use refund transaction parameters with the amendTransaction() method.");
                    return new RefundTransactionProcess(provider, TransactionMode.ONLINE, processTracker, transactionParameters, listener, profiler);
                } else {
                    return createDefaultProcess(TransactionMode.ONLINE, transactionParameters, accessoryParameters, parameters, listener, null, null);
                }
            }
            // These three types do no ongoing-process assertion and ignore the workflow. They are
            // always delegated to TransactionProcessFactory.
            case ACTIVATION:
            case BALANCE_INQUIRY:
            case CASHOUT: {
                return new TransactionProcessFactory(this.profiler).createProcessForParameters(processTracker, provider, accessoryModule, transactionParameters, accessoryParameters, listener, delayConfig);
            }
            // Any other type ends here, including CAPTURE, TIP_ADJUST and
            // INCREMENTAL_AUTHORIZATION, which createBasicProcess handles instead.
            default: {
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
            }
        }
    }

    /**
     * Which collaborators are used depends on the branch. The barcode branch uses the arguments;
     * the gift card branch uses the argument tracker and module but the field provider; the
     * default branch uses only the fields through createDefaultProcess. No ongoing-process
     * assertion runs here.
     */
    public StartableTransactionProcess createProcessForTransaction(final Transaction transaction, final AccessoryParameters accessoryParameters, final AccessoryModule accessoryModule, final DefaultProvider coreProvider, final ProcessTracker processTracker, final TransactionLocalRegistrationService registrationService, final TransactionProcessListener listener, final TransactionProcessParameters parameters) {
        // The cast requires the transaction to be a DefaultTransaction; any other implementation
        // fails with ClassCastException, and a null transaction fails with NullPointerException.
        final TransactionWorkflowType workflow = ((DefaultTransaction)transaction).getWorkflow();
        switch (workflow) {
            case ALTERNATIVE_PAYMENT_METHOD: {
                return new BarcodeScannerTransactionProcess(transaction, null, accessoryParameters, accessoryModule, coreProvider, processTracker, registrationService, listener, new PaymentTextDisplayerHelperCommon(), this.delayConfig);
            }
            case GIFT_CARD: {
                return new TransactionProcessFactory(this.profiler).createProcessForTransaction(processTracker, this.provider, accessoryModule, transaction, accessoryParameters, listener, this.delayConfig);
            }
            default: {
                return this.createDefaultProcess(TransactionMode.ONLINE, null, accessoryParameters, parameters, listener, null, transaction);
            }
        }
    }

    /**
     * Accepts only the CYBERSOURCE_TOKEN scheme. It passes null transaction parameters together
     * with the account session identifier, so the process works from the account alone.
     */
    public StartableTransactionProcess createAccountProcess(final AccountParameters parameters, final String accountSessionIdentifier, final BasicTransactionProcessWithRegistrationListener listener) {
        if (parameters.getScheme() == PaymentDetailsScheme.CYBERSOURCE_TOKEN) {
            return new AlternativePaymentMethodTransactionProcess(this.provider, this.processTracker, this.registrationService, null, parameters, accountSessionIdentifier, listener);
        }
        throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + parameters.getScheme() + " AccountParameters scheme!"));
    }

    public StartableTransactionProcess createAccountTransactionProcess(final TransactionParameters transactionParameters, final AccountParameters accountParameters, final BasicTransactionProcessWithRegistrationListener listener) {
        final TransactionWorkflowType workflowType = transactionParameters.getWorkflow();
        final PaymentDetailsScheme transactionScheme = transactionParameters.getScheme();
        final PaymentDetailsScheme accountParametersScheme = accountParameters.getScheme();
        final TransactionParameters.Type parametersType = transactionParameters.getParametersType();
        // First check: an alternative-payment workflow with a scheme other than ALIPAY or
        // WECHAT_PAY is rejected. A null transaction scheme passes this check.
        if (workflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD && transactionScheme != null && !Helper.isInEnum(transactionScheme, new PaymentDetailsScheme[]{PaymentDetailsScheme.ALIPAY, PaymentDetailsScheme.WECHAT_PAY})) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "ALTERNATIVE_PAYMENT_METHOD workflow must have either ALIPAY or WECHAT_PAY as a scheme."));
        }
        // Only two combinations pass. One is an alternative-payment CHARGE whose account scheme is
        // ALIPAY or WECHAT_PAY. The other is a REFUND whose account scheme is CYBERSOURCE_TOKEN,
        // in any workflow. For example, a POS REFUND with CYBERSOURCE_TOKEN passes, while a CHARGE
        // with CYBERSOURCE_TOKEN throws.
        if ((workflowType != TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD || parametersType != TransactionParameters.Type.CHARGE || !Helper.isInEnum(accountParametersScheme, new PaymentDetailsScheme[]{PaymentDetailsScheme.ALIPAY, PaymentDetailsScheme.WECHAT_PAY})) && (parametersType != TransactionParameters.Type.REFUND || accountParametersScheme != PaymentDetailsScheme.CYBERSOURCE_TOKEN)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
        }
        // The session identifier is null here, which is the reverse of createAccountProcess.
        return new AlternativePaymentMethodTransactionProcess(this.provider, this.processTracker, this.registrationService, transactionParameters, accountParameters, null, listener);
    }

    /**
     * Builds processes that amend existing transactions without any accessory. The workflow is
     * rejected before the type is examined, so an alternative-payment CAPTURE reports the workflow
     * message.
     */
    public StartableTransactionProcess createBasicProcess(final TransactionParameters parameters, final BasicTransactionProcessListener listener) {
        if (parameters.getWorkflow() == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + parameters.getParametersType() + " TransactionParameters and " + parameters.getWorkflow() + " Workflow!"));
        }
        // Each allowed type maps to exactly one process class. Of these, only the refund receives
        // a transaction mode, which is always ONLINE here.
        switch (parameters.getParametersType()) {
            case REFUND: {
                return new RefundTransactionProcess(this.provider, TransactionMode.ONLINE, this.processTracker, parameters, listener, this.profiler);
            }
            case CAPTURE: {
                return new CaptureTransactionProcess(this.provider, this.processTracker, parameters, listener, this.profiler);
            }
            case TIP_ADJUST: {
                return new TipAdjustTransactionProcess(this.provider, this.processTracker, parameters, listener, this.profiler);
            }
            case INCREMENTAL_AUTHORIZATION: {
                return new IncrementalAuthorizationTransactionProcess(this.provider, this.processTracker, parameters, listener, this.profiler);
            }
            default: {
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + parameters.getParametersType() + " TransactionParameters!"));
            }
        }
    }

    /**
     * Runs five checks in order, and the first one that fails decides the message. For example, a
     * CHARGE that is both tip adjustable and has a cashback amount reports the tip error, not the
     * cashback one.
     */
    public StartableTransactionProcess createOfflineStartProcess(final TransactionParameters parameters, final AccessoryParameters accessoryParameters, final TransactionProcessParameters processParameters, final TransactionProcessListener listener) {
        // Calling equals on the constant means a null workflow is rejected with this message
        // rather than causing a NullPointerException.
        if (!TransactionWorkflowType.POS.equals(parameters.getWorkflow())) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, String.format("Cannot create an offline start process for workflow %s. The workflow can only be POS.", parameters.getWorkflow())));
        }
        if (!TransactionParameters.Type.CHARGE.equals(parameters.getParametersType())) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, String.format("Cannot create an offline start process for parameters type %s. The parameters type can only be CHARGE.", parameters.getParametersType())));
        }
        if (parameters.isTipAdjustable()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create an offline start process. Tip adjustable charge transactions are not supported in offline mode."));
        }
        if (!parameters.isAutoCapture()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create an offline start process. Pre-Authorization is not supported in offline transactions."));
        }
        // Any non-null cashback amount is rejected, whatever its value.
        if (parameters.getCashbackAmount() != null) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create an offline start process. Cashback is not supported in offline transactions."));
        }
        // Unlike createTransactionProcess, no ongoing-process assertion runs before the offline
        // process is built.
        return this.createDefaultProcess(TransactionMode.OFFLINE, parameters, accessoryParameters, processParameters, listener, null, null);
    }

    /**
     * Every caller in this class passes exactly one of transactionParameters or transaction as
     * non-null, and all of them pass a null session identifier.
     */
    @NotNull
    private CardPresentTransactionProcess createDefaultProcess(final TransactionMode transactionMode, final TransactionParameters transactionParameters, final AccessoryParameters accessoryParameters, final TransactionProcessParameters parameters, final TransactionProcessListener listener, final String transactionSessionIdentifier, final Transaction transaction) {
        return new CardPresentTransactionProcess(provider, transactionMode, accessoryModule, accessibilityModule, processTracker, transactionParameters, accessoryParameters, parameters, listener, transactionSessionIdentifier, transaction, delayConfig, profiler);
    }

    /**
     * Only POS refunds that reference an earlier transaction can be amended offline. Every other
     * case throws.
     */
    public StartableTransactionProcess createOfflineAmendmentProcess(final TransactionParameters parameters, final BasicTransactionProcessListener listener) {
        if (!TransactionWorkflowType.POS.equals(parameters.getWorkflow())) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, String.format("Cannot create an offline amendment process for workflow %s. The workflow can only be POS.", parameters.getWorkflow())));
        }
        if (!TransactionParameters.Type.REFUND.equals(parameters.getParametersType())) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, String.format("Cannot create an offline amendment process with parameters type %s. The parameters type can only be REFUND.", parameters.getParametersType())));
        }
        // Both a null and an empty identifier fall through to the exception. A whitespace-only
        // identifier has a nonzero length and is accepted.
        if (parameters.getReferencedTransactionIdentifier() != null && parameters.getReferencedTransactionIdentifier().length() != 0) {
            return new RefundTransactionProcess(this.provider, TransactionMode.OFFLINE, this.processTracker, parameters, listener, this.profiler);
        }
        throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Standalone refunds are not supported for offline transactions. You need to pass a referenced transaction ID."));
    }

}
