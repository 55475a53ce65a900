/*
 * Builds the transaction process object that matches a caller's request: card-present charges and
 * refunds, gift card and alternative-payment flows, account registrations, post-authorization
 * amendments, and offline charges and refunds. Each public method checks the parameter type,
 * workflow and scheme, and throws an MposRuntimeException with PARAMETER_INVALID (or a more
 * specific error type) when a combination is not supported. Some paths first ask the transaction
 * provider to assert that no conflicting card or non-card process is running. The collaborators
 * injected in the constructor are passed on to each process the factory creates, so all processes
 * built by one factory share the same provider, tracker and registration service.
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no per-request state, so one instance can create many processes; every process receives
 * the same injected collaborators.
 */
public class TransactionProcessFactory {
    private DefaultProvider provider;
    private TransactionLocalRegistrationService registrationService;
    private DefaultAccessoryModule accessoryModule;
    private DefaultAccessibilityModule accessibilityModule;
    private ProcessTracker processTracker;
    private DefaultTransactionProvider transactionProvider;
    private final DelayConfig delayConfig;
    private final Profiler profiler;

    /**
     * Stores the collaborators without checking them; a null argument only shows up later, when a
     * created process uses it.
     */
    public TransactionProcessFactory(DefaultProvider provider, TransactionLocalRegistrationService registrationService, DefaultAccessoryModule accessoryModule, DefaultAccessibilityModule accessibilityModule, ProcessTracker processTracker, DefaultTransactionProvider transactionProvider, DelayConfig delayConfig, Profiler profiler) {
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
     * Builds a lookup process for the accessory with the given identifier and passes this factory
     * in, so the lookup can create follow-up processes through the same methods.
     */
    public StartableTransactionProcess createAccessoryProcess(String identifier, AccessoryParameters parameters, TransactionProcessParameters processParameters, TransactionProcessListener listener) {
        // Each call creates a fresh localization provider over the shared LocalizationServer
        // instance and a fresh operation adapter, so the processes share no display helper.
        return new LookupTransactionProcess(
                identifier,
                provider,
                processTracker,
                parameters,
                accessoryModule,
                registrationService,
                processParameters,
                listener,
                this,
                new ServerLocalizationArrayProvider(LocalizationServer.getInstance()),
                new PaymentAccessoryOperationAdapter(new PaymentTextDisplayerHelper()),
                delayConfig
        );
    }

    /**
     * Chooses a process by parameter type first and then by workflow; unsupported combinations
     * throw instead of returning null.
     */
    public StartableTransactionProcess createProcess(TransactionParameters parameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener listener) {
        switch (parameters.getParametersType()) {
            // Gift card and alternative payment workflows return early here; every other workflow
            // runs the cashback check and then falls through to the card-present process below the
            // inner switch.
            case CHARGE, VERIFICATION -> {
                switch (parameters.getWorkflow()) {
                    case GIFT_CARD -> {
                        // The check runs before the process is built, so a conflicting card
                        // process makes the call throw and nothing is created.
                        transactionProvider.assertCardProcessNotOngoing();
                        return new AccessoryProcessFactory(profiler).createModuleProcess(
                                processTracker,
                                provider,
                                accessoryModule,
                                parameters,
                                accessoryParameters,
                                listener,
                                delayConfig
                        );
                    }
                    case ALTERNATIVE_PAYMENT_METHOD -> {
                        // Alternative payments are checked against non-card processes, unlike the
                        // card workflows, which are checked against card processes.
                        transactionProvider.assertNonCardProcessNotOngoing();
                        // The leading null means there is no existing transaction to resume; the
                        // process starts from the parameters alone.
                        return new AlternativePaymentTransactionProcess(
                                null,
                                parameters,
                                accessoryParameters,
                                accessoryModule,
                                provider,
                                processTracker,
                                registrationService,
                                listener,
                                new PaymentTextDisplayerHelper(),
                                delayConfig
                        );
                    }
                    // Every workflow other than gift card and alternative payment ends up in this
                    // branch, including the default POS flow.
                    default -> {
                        final BigDecimal cashbackAmount = parameters.getCashbackAmount();
                        // A charge with auto-capture off is treated as a pre-authorization, so
                        // cashback is rejected for it. For example, a cashback of 0.00 with
                        // auto-capture false throws, while the same cashback with auto-capture
                        // true passes.
                        if (cashbackAmount != null && !parameters.isAutoCapture()) {
                            // compareTo is used instead of equals so that 0 and 0.00 count as the
                            // same value regardless of BigDecimal scale.
                            if (cashbackAmount.compareTo(BigDecimal.ZERO) >= 0) {
                                throw new MposRuntimeException(new DefaultMposError(
                                        ErrorType.CASHBACK_NOT_ALLOWED_ON_PRE_AUTH_TRANSACTION,
                                        "Cashback cannot be performed for pre-authorizations."
                                ));
                            }
                        }
                    }
                }
                // Reached only by the default workflow branch, because the gift card and
                // alternative payment cases have already returned.
                transactionProvider.assertCardProcessNotOngoing();
                // Both trailing nulls mean that no transaction is updated or reused; the
                // card-present process creates a new one from the parameters.
                return createOnlineProcess(
                        TransactionMode.ONLINE,
                        parameters,
                        accessoryParameters,
                        processParameters,
                        listener,
                        null,
                        null
                );
            }
            case REFUND -> {
                // The ongoing-process check runs before the workflow check, so a busy card process
                // is reported even if the workflow is not allowed.
                transactionProvider.assertCardProcessNotOngoing();
                // Refunds are not created through this path for the alternative payment workflow.
                if (parameters.getWorkflow() == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
                    throw new MposRuntimeException(new DefaultMposError(
                            ErrorType.PARAMETER_INVALID,
                            "Cannot create a process for " + parameters.getParametersType() + " TransactionParameters and " + parameters.getWorkflow() + " Workflow!"
                    ));
                }
                // A referenced transaction identifier makes this a refund of an earlier
                // transaction; it is handled without the accessory, so the accessory parameters
                // are dropped and only a warning is logged.
                if (parameters.getReferencedTransactionIdentifier() != null) {
                    Log.w(TransactionProcessFactory.class.getSimpleName(), "Deprecated, accessory parameters are being ignored. Please use refund transaction parameters with the amendTransaction() method.");
                    return new RefundTransactionProcess(provider, TransactionMode.ONLINE, processTracker, parameters, listener, profiler);
                }
                return createOnlineProcess(
                        TransactionMode.ONLINE,
                        parameters,
                        accessoryParameters,
                        processParameters,
                        listener,
                        null,
                        null
                );
            }
            // These types always go to the accessory module process. No ongoing-process assertion
            // is made here, unlike the charge and refund paths.
            case ACTIVATION, BALANCE_INQUIRY, CASHOUT -> {
                return new AccessoryProcessFactory(profiler).createModuleProcess(
                        processTracker,
                        provider,
                        accessoryModule,
                        parameters,
                        accessoryParameters,
                        listener,
                        delayConfig
                );
            }
            // Any parameter type not listed above, such as CAPTURE or TIP_ADJUST, ends here; those
            // are handled by createPostAuthProcess instead.
            default -> throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Cannot create a process for " + parameters.getParametersType() + " TransactionParameters!"
            ));
        }
    }

    /**
     * Resumes an existing transaction, choosing the process by the transaction's workflow rather
     * than by parameter type.
     */
    public StartableTransactionProcess createProcessForTransaction(BaseTransaction transaction, AccessoryParameters accessoryParameters, AccessoryModule accessoryModule, DefaultProvider provider, ProcessTracker processTracker, TransactionLocalRegistrationService registrationService, TransactionProcessListener listener, TransactionProcessParameters processParameters) {
        // The cast requires the transaction to be a DefaultTransaction; any other BaseTransaction
        // fails with a ClassCastException before any process is chosen.
        final TransactionWorkflowType transactionWorkflowType = ((DefaultTransaction) transaction).getWorkflow();
        // No ongoing-process assertion is made on this path, unlike createProcess.
        switch (transactionWorkflowType) {
            case GIFT_CARD:
                return new AccessoryProcessFactory(profiler).createTransactionProcess(
                        processTracker,
                        this.provider,
                        accessoryModule,
                        transaction,
                        accessoryParameters,
                        listener,
                        delayConfig
                );
            // Here the transaction is passed in and the parameters are null, the reverse of the
            // call in createProcess, so the process resumes instead of starting a new one.
            case ALTERNATIVE_PAYMENT_METHOD:
                return new AlternativePaymentTransactionProcess(
                        transaction,
                        null,
                        accessoryParameters,
                        accessoryModule,
                        provider,
                        processTracker,
                        registrationService,
                        listener,
                        new PaymentTextDisplayerHelper(),
                        delayConfig
                );
            // The null parameters and the non-null transactionToReuse make the card-present
            // process run on the existing transaction instead of building one.
            default:
                return createOnlineProcess(
                        TransactionMode.ONLINE,
                        null,
                        accessoryParameters,
                        processParameters,
                        listener,
                        null,
                        transaction
                );
        }
    }

    /**
     * Only the CYBERSOURCE_TOKEN scheme is supported; the process is built with no transaction
     * parameters, so it handles the account alone.
     */
    public StartableTransactionProcess createAccountProcess(AccountParameters cardAccountParameters, String accountIdentifier, BasicTransactionProcessWithRegistrationListener listener) {
        if (cardAccountParameters.getScheme() == PaymentDetailsScheme.CYBERSOURCE_TOKEN) {
            return new AlternativePaymentMethodTransactionProcess(
                    provider,
                    processTracker,
                    registrationService,
                    null,
                    cardAccountParameters,
                    accountIdentifier,
                    listener
            );
        }
        // Every other scheme, null included, ends here with the scheme's name in the message.
        throw new MposRuntimeException(new DefaultMposError(
                ErrorType.PARAMETER_INVALID,
                "Cannot create a process for " + cardAccountParameters.getScheme() + " AccountParameters scheme!"
        ));
    }

    /**
     * Registers an account together with a transaction. It first validates the workflow's scheme
     * and then accepts only two combinations of parameter type and account scheme.
     */
    public StartableTransactionProcess createRegistrationProcess(TransactionParameters transactionParameters, AccountParameters cardAccountParameters, BasicTransactionProcessWithRegistrationListener listener) {
        final TransactionWorkflowType workflowType = transactionParameters.getWorkflow();
        final PaymentDetailsScheme transactionScheme = transactionParameters.getScheme();
        final PaymentDetailsScheme accountScheme = cardAccountParameters.getScheme();
        final TransactionParameters.Type parametersType = transactionParameters.getParametersType();
        // A null transaction scheme passes this check; only a non-null scheme other than ALIPAY or
        // WECHAT_PAY is rejected.
        if (workflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
            if (transactionScheme != null && !(
                    Helper.isInEnum(transactionScheme, new PaymentDetailsScheme[]{
                            PaymentDetailsScheme.ALIPAY,
                            PaymentDetailsScheme.WECHAT_PAY
                    }))) {
                throw new MposRuntimeException(new DefaultMposError(
                        ErrorType.PARAMETER_INVALID,
                        "ALTERNATIVE_PAYMENT_METHOD workflow must have either ALIPAY or WECHAT_PAY as a scheme."
                ));
            }
        }
        // The first branch accepts an alternative-payment CHARGE on an ALIPAY or WECHAT_PAY
        // account. The second accepts any REFUND whose account scheme is CYBERSOURCE_TOKEN,
        // whatever the workflow. For example, a POS-workflow REFUND with a CYBERSOURCE_TOKEN
        // account passes, while a CHARGE with the same account throws.
        if ((workflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD
                && parametersType == TransactionParameters.Type.CHARGE
                && Helper.isInEnum(accountScheme, new PaymentDetailsScheme[]{PaymentDetailsScheme.ALIPAY, PaymentDetailsScheme.WECHAT_PAY})
        )
                || (parametersType == TransactionParameters.Type.REFUND &&
                accountScheme == PaymentDetailsScheme.CYBERSOURCE_TOKEN
        )) {
            // The null stands for the account identifier, which is not used when transaction
            // parameters are given.
            return new AlternativePaymentMethodTransactionProcess(
                    provider,
                    processTracker,
                    registrationService,
                    transactionParameters,
                    cardAccountParameters,
                    null,
                    listener
            );
        }
        // The message names only the parameter type, even when the scheme is the reason for the
        // rejection.
        throw new MposRuntimeException(new DefaultMposError(
                ErrorType.PARAMETER_INVALID,
                "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"
        ));
    }

    /**
     * Builds processes that amend an earlier transaction, with no accessory involved.
     */
    public StartableTransactionProcess createPostAuthProcess(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {
        // The workflow is checked before the type, so an alternative-payment request is rejected
        // even when its type would otherwise be valid.
        if (transactionParameters.getWorkflow() == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters and " + transactionParameters.getWorkflow() + " Workflow!"
            ));
        }
        // Each of the four supported types maps to its own process class; CHARGE and the other
        // types throw.
        switch (transactionParameters.getParametersType()) {
            case REFUND:
                return new RefundTransactionProcess(provider, TransactionMode.ONLINE, processTracker, transactionParameters, listener, profiler);
            case CAPTURE:
                return new CaptureTransactionProcess(provider, processTracker, transactionParameters, listener, profiler);
            case TIP_ADJUST:
                return new TipAdjustTransactionProcess(provider, processTracker, transactionParameters, listener, profiler);
            case INCREMENTAL_AUTHORIZATION:
                return new IncrementalAuthorizationTransactionProcess(provider, processTracker, transactionParameters, listener, profiler);
            default:
                throw new MposRuntimeException(new DefaultMposError(
                        ErrorType.PARAMETER_INVALID,
                        "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"
                ));
        }
    }

    /**
     * Validates an offline charge and then reuses the card-present process in OFFLINE mode. The
     * checks run in a fixed order and the first one that fails sets the error message.
     */
    public StartableTransactionProcess createOfflineStartProcess(TransactionParameters parameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener listener) {
        // The equals call is made on the constant, so a null workflow does not throw a
        // NullPointerException; it is rejected as not POS.
        if (!TransactionWorkflowType.POS.equals(parameters.getWorkflow())) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    String.format("Cannot create an offline start process for workflow %s. The workflow can only be POS.", parameters.getWorkflow()))
            );
        }
        if (!TransactionParameters.Type.CHARGE.equals(parameters.getParametersType())) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    String.format("Cannot create an offline start process for parameters type %s. The parameters type can only be CHARGE.", parameters.getParametersType())
            ));
        }
        // Tip adjustment on an offline charge is rejected.
        if (parameters.isTipAdjustable()) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Cannot create an offline start process. Tip adjustable charge transactions are not supported in offline mode."
            ));
        }
        // Auto-capture off means a pre-authorization, which is rejected for offline charges.
        if (!parameters.isAutoCapture()) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Cannot create an offline start process. Pre-Authorization is not supported in offline transactions."
            ));
        }
        // Any non-null cashback is rejected here, even 0.00, which is stricter than the online
        // check in createProcess.
        if (parameters.getCashbackAmount() != null) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Cannot create an offline start process. Cashback is not supported in offline transactions."
            ));
        }
        // Passing OFFLINE mode is what separates this process from the online card-present process
        // built by createProcess.
        return createOnlineProcess(
                TransactionMode.OFFLINE,
                parameters,
                accessoryParameters,
                processParameters,
                listener,
                null,
                null
        );
    }

    /**
     * Shared builder for the card-present process, used for both ONLINE and OFFLINE mode despite
     * its name. Every caller in this class passes null for transactionIdToUpdate.
     */
    @NotNull
    private CardPresentTransactionProcess createOnlineProcess(TransactionMode transactionMode, TransactionParameters parameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener listener, String transactionIdToUpdate, BaseTransaction transactionToReuse) {
        return new CardPresentTransactionProcess(
                provider,
                transactionMode,
                accessoryModule,
                accessibilityModule,
                processTracker,
                parameters,
                accessoryParameters,
                processParameters,
                listener,
                transactionIdToUpdate,
                transactionToReuse,
                delayConfig,
                profiler
        );
    }

    /**
     * Validates an offline refund, which must be a POS REFUND that references an earlier
     * transaction, and then builds a refund process in OFFLINE mode.
     */
    public StartableTransactionProcess createOfflineAmendmentProcess(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {
        if (!TransactionWorkflowType.POS.equals(transactionParameters.getWorkflow())) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    String.format("Cannot create an offline amendment process for workflow %s. The workflow can only be POS.", transactionParameters.getWorkflow()))
            );
        }
        if (!TransactionParameters.Type.REFUND.equals(transactionParameters.getParametersType())) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    String.format("Cannot create an offline amendment process with parameters type %s. The parameters type can only be REFUND.", transactionParameters.getParametersType())
            ));
        }
        // Both a null and an empty identifier are rejected, so a standalone offline refund cannot
        // be created.
        if (transactionParameters.getReferencedTransactionIdentifier() == null || transactionParameters.getReferencedTransactionIdentifier().length() == 0) {
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Standalone refunds are not supported for offline transactions. You need to pass a referenced transaction ID."
            ));
        }
        return new RefundTransactionProcess(provider, TransactionMode.OFFLINE, processTracker, transactionParameters, listener, profiler);
    }
}
