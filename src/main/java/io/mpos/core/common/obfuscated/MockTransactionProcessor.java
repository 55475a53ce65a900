/*
 * Simulates a payment gateway behind the offline and online transaction processor interfaces, so
 * the SDK can run without a backend. Most operations run on a background thread through
 * Task.callInBackground, wait a mock delay (some at a named breakpoint), then read the current
 * MockConfiguration behaviours to decide whether to fail, decline, approve or leave a
 * DefaultTransaction pending before calling the listener. Register and register-and-execute
 * replace the MockTransactionState kept in mockState, and execute, finalize and void each record
 * their call in it. Later voids and session lookups read those recorded calls to replay
 * inconclusive-then-approved scenarios. Registration, session lookups and refunds also write
 * whitelist and processing options into the shared configuration, while dccLookup and
 * surchargeLookup answer synchronously.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import com.pelvinex.utils.BackendDeserializeOnlyDateFormat;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockCallType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.mock.MockTransactionState;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.PaymentDetailsAlternativePaymentMethodWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultGiftCardDetails;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultSurchargeDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.DefaultTransactionVerificationResults;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccLookupStatus;
import io.mpos.transactions.DccOptions;
import io.mpos.transactions.DccStatusDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.SurchargeDetails;
import io.mpos.transactions.SurchargeLookupStatus;
import io.mpos.transactions.SurchargeStatusDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class MockTransactionProcessor implements OfflineTransactionProcessor, OnlineTransactionProcessor {
    private static final String TAG = MockTransactionProcessor.class.getSimpleName();
    /**
     * Rounds to four significant digits, not four decimal places, always toward negative infinity.
     * With the 0.8 partial-approval factor, 123.45 becomes 98.760 and stays 98.76, but 1234.56
     * becomes 987.648 and is cut to 987.6, and 12345.67 becomes 9876.536 and is cut to 9876.
     */
    private static final MathContext ROUNDING_CONTEXT = new MathContext(4, RoundingMode.FLOOR);
    /**
     * Holds the last registered transaction and the list of calls made against it. It is the only
     * state shared between separate register, execute, finalize, void and lookup calls, and it
     * outlives each call.
     */
    private final MockState mockState;
    private final Profiler profiler;
    /**
     * Read anew on every operation, so changing a behaviour between two calls changes the second
     * call's outcome. Several methods cast it to DefaultMockConfiguration, so another
     * implementation fails with ClassCastException there, and lookupSession writes the session
     * workflow type back into it.
     */
    private final MockConfiguration mockConfiguration;
    private final MockDelay mockDelay;
    /**
     * Used only for the sleep length of the simulated lookup timeout.
     */
    private final DelayConfig delayConfig;
    private TransactionFactory transactionFactory;
    private MockReceiptFactory receiptGenerator;
    private WhitelistAccessoryStore whitelistProvider;
    private MockProcessingOptionsFactory processingOptionsFactory;
    /**
     * Written by registration, session lookup and both refund methods, which replace its accessory
     * whitelist and processing options container with ones built from the current mock
     * configuration.
     */
    private AbstractConfiguration configuration;
    /**
     * Fixed for the processor's lifetime. OFFLINE turns successful approvals into ACCEPTED,
     * rejects refunds that carry an amount, and keeps APPROVE_PARTIALLY from approving partially
     * during execute.
     */
    private TransactionMode transactionMode;
    /**
     * Its transaction and metrics storages are cast to MockTransactionStorage and
     * MockMetricsStorage by batch submission and metrics submission, so those calls need the mock
     * storages to be installed.
     */
    private LegacyOfflineStorageManager storageManager;

    /**
     * The provider is read only here, for its payment details factory and to build the whitelist
     * store. Casting configuration to AbstractConfiguration throws ClassCastException at
     * construction if another Configuration implementation is passed.
     */
    public MockTransactionProcessor(
            MockConfiguration mockConfiguration,
            MockDelay mockDelay,
            MockState mockState,
            DelayConfig delayConfig,
            Provider provider,
            TransactionMode transactionMode,
            Configuration configuration,
            LegacyOfflineStorageManager storageManager,
            Profiler profiler) {

        this.profiler = profiler;
        this.delayConfig = delayConfig;
        this.mockDelay = mockDelay;
        this.mockState = mockState;
        this.transactionMode = transactionMode;
        this.storageManager = storageManager;

        this.transactionFactory = new TransactionFactory(provider.getPaymentDetailsFactory());
        this.receiptGenerator = new MockReceiptFactory();
        this.whitelistProvider = new WhitelistAccessoryStore(provider);
        this.processingOptionsFactory = new MockProcessingOptionsFactory();
        this.mockConfiguration = mockConfiguration;
        this.configuration = (AbstractConfiguration) configuration;
    }

    @Override
    public void registerTransaction(final TransactionParameters transactionParameters, final AccessoryDetails accessoryDetails, final TransactionCapabilitiesListener listener) {
        // The whole body runs on a background thread, so the listener is called on that thread,
        // never on the caller's.
        Task.callInBackground(() -> {
            ((DefaultMockConfiguration) mockConfiguration).setupWithAmount(transactionParameters.getAmount());
            ((DefaultMockConfiguration) mockConfiguration).setupWithSubjectIfAmountNotConflicting(transactionParameters.getSubject(), transactionParameters.getAmount());
            // The delay comes before any behaviour check, so even simulated errors arrive only
            // after the long mock delay.
            mockDelay.waitDelayLong(Breakpoint.REGISTER_TRANSACTION);

            // Both failure branches return before a transaction exists or mockState is touched, so
            // the previously recorded last transaction state, if any, stays in place.
            if(mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_REGISTER)) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_REGISTER"));
                return null;
            }
            if(mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ACCESSORY_NOT_WHITELISTED)) {
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Mocked ProcessingBehaviour.ACCESSORY_NOT_WHITELISTED"));
                return null;
            }

            // No session identifier or referenced identifier is passed, so the transaction depends
            // only on the parameters and the processor's mode.
            DefaultTransaction transaction = transactionFactory.create(transactionParameters, null, null, transactionMode);
            transaction.setIdentifier(UUID.randomUUID().toString());

            // Replaces the last state with a fresh one whose call list is empty. From here on,
            // execute, finalize and void record their calls against this transaction.
            mockState.setLastTransactionState(new MockTransactionState(transaction));

            // The whitelist is rebuilt on every registration, so a whitelist behaviour changed
            // between registrations takes effect on the next one.
            configuration.setWhitelistAccessories(whitelistProvider.buildWhitelist(mockConfiguration.getWhitelistBehavior()));

            applyDccSupportedSchemes(transaction);
            applySurchargeEnabled(transaction);

            // The DCC status is set to NOT_APPLIED only when the gateway options include
            // DCC_SUPPORTED, and otherwise left as the factory created it. The surcharge check
            // below follows the same rule.
            if (isDccSupported(mockConfiguration)) {
                ((DefaultDccDetails) transaction.getDccDetails()).setStatusDetails(DccStatusDetails.NOT_APPLIED);
            }

            if (isSurchargeSupported(mockConfiguration)) {
                transaction.getDefaultSurchargeDetails().setStatusDetails(SurchargeStatusDetails.NOT_APPLIED);
            }

            // Processing options come from the configuration as it is at this moment and overwrite
            // whatever container the shared configuration held before.
            ProcessingOptionsContainer container = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(container);

            listener.success(transaction, new AdditionalAccessoryCapabilities(false));
            return null;
        });
    }

    @Override
    public void lookupTransactionWithSessionIdentifier(String sessionIdentifier, String accessorySerialNumber, TransactionWithCapabilitiesListener listener) {
        // Runs the simulated session lookup on a background thread, and all results reach the
        // listener through lookupSession.
        Task.callInBackground( () -> {
            lookupSession(sessionIdentifier, listener);
            return null;
        });
    }

    /**
     * Builds or replays a transaction for a session identifier and reports it to the listener. It
     * returns true only when failSessionLookup answered with a failure, and false otherwise. The
     * identifier must not be null, since a string switch on null throws NullPointerException.
     */
    private boolean lookupSession(String sessionIdentifier, TransactionWithCapabilitiesListener listener) {
        DefaultMockConfiguration defaultMockConfiguration = (DefaultMockConfiguration) mockConfiguration;
        // Prepares the mock configuration for lookups, whose amount comes from
        // createSessionParameters rather than from the caller.
        defaultMockConfiguration.setupWithAmount(DefaultMockConfiguration.AMOUNT_UNUSED);

        TransactionParameters transactionParameters = createSessionParameters();
        PaymentDetailsScheme scheme = PaymentDetailsScheme.UNKNOWN;
        PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
        // Known identifiers store a workflow type into the shared mock configuration. An unknown
        // identifier only logs a warning and keeps whatever workflow type an earlier lookup
        // stored, so for example a lookup of an unknown id after the alipay id still yields an
        // alternative-payment workflow.
        switch (sessionIdentifier) {
            case "alipaySessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                scheme = PaymentDetailsScheme.ALIPAY;
                source = PaymentDetailsSource.BARCODE;
                break;
            // The four gift-card identifiers differ only in the transaction type written into the
            // session parameters.
            case "activationGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.ACTIVATION);
                break;
            case "balanceInquiryGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.BALANCE_INQUIRY);
                break;
            case "cashoutGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.CASHOUT);
                break;
            case "chargeGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.CHARGE);

                break;
            default:
                Log.w(TAG, "no behavior found for session identifier: " + sessionIdentifier);
                break;
        }

        // The delay applies to every identifier, known or not, before the gateway behaviour is
        // checked.
        mockDelay.waitDelayLong();
        // ERROR_DURING_LOOKUP and INCONCLUSIVE_DURING_EXECUTE both fail at once, with SERVER_ERROR
        // and SERVER_TIMEOUT respectively.
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP) {
            return failSessionLookup(sessionIdentifier, listener, new DefaultMposError(ErrorType.SERVER_ERROR, "Mocked GatewayBehavior.ERROR_DURING_LOOKUP"));
        } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
            return failSessionLookup(sessionIdentifier, listener, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE"));
        } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE ||
                mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE ||
                mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
            // The three APPROVE_* behaviours do not build a new session transaction. They report
            // on the transaction stored by the last registration, using the calls recorded against
            // it.
            MockTransactionState lastTransactionState = mockState.getLastTransactionState();
            if (lastTransactionState != null) {
                MockCallType callType;
                // Chooses which recorded call proves the transaction reached the gateway.
                // APPROVE_INCONCLUSIVE_EXECUTE and APPROVE_DURING_VOID look for EXECUTE, and
                // APPROVE_INCONCLUSIVE_FINALIZE, the only behaviour left here, looks for FINALIZE.
                switch (mockConfiguration.getGatewayBehavior()) {
                    case APPROVE_INCONCLUSIVE_EXECUTE:
                    case APPROVE_DURING_VOID:
                        callType = MockCallType.EXECUTE;
                        break;
                    default:
                        callType = MockCallType.FINALIZE;
                        break;
                }
                // Trace for APPROVE_INCONCLUSIVE_EXECUTE: register, execute records EXECUTE and
                // fails with a timeout, void records VOID and fails with session expired, and now
                // this lookup sees both calls and reports the transaction as APPROVED.
                if (
                        lastTransactionState.getCalls().contains(callType) &&
                                lastTransactionState.getCalls().contains(MockCallType.VOID)) {
                    Transaction baseTransaction = lastTransactionState.getTransaction();
                    // The reported transaction is a new object merged from the stored one, so the
                    // stored last state is not modified by this replay.
                    DefaultTransaction newTransaction = new DefaultTransaction(baseTransaction.getAmount(), baseTransaction.getCurrency(), baseTransaction.getType());
                    newTransaction.mergeWithTransaction(baseTransaction);
                    newTransaction.setStatus(TransactionStatus.APPROVED);
                    newTransaction.setStatusDetails(new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.APPROVED, "", ""));
                    newTransaction.setError(null);

                    listener.success(sessionIdentifier, newTransaction, new AdditionalAccessoryCapabilities(false));
                } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
                    Transaction baseTransaction = lastTransactionState.getTransaction();
                    DefaultTransaction newTransaction = new DefaultTransaction(baseTransaction.getAmount(), baseTransaction.getCurrency(), baseTransaction.getType());
                    newTransaction.mergeWithTransaction(baseTransaction);
                    newTransaction.setStatus(TransactionStatus.PENDING);
                    newTransaction.setStatusDetails(new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.PENDING_WAITING_FOR_PROCESSOR, "", ""));
                    newTransaction.setError(null);
                    listener.success(sessionIdentifier, newTransaction, new AdditionalAccessoryCapabilities(false));
                } else {
                    // Reached by the other two behaviours when the required calls are missing, for
                    // example when nothing was voided yet.
                    listener.failure(sessionIdentifier, new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Mocked GatewayBehavior." + mockConfiguration.getGatewayBehavior()));
                }
            } else {
                // Without any registration recorded there is nothing to replay, so the lookup
                // fails with TRANSACTION_REFERENCE_NOT_FOUND.
                listener.failure(sessionIdentifier, new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND, "Mocked GatewayBehavior." + mockConfiguration.getGatewayBehavior()));
            }
        } else {
            // Every other behaviour builds a fresh transaction from the session parameters,
            // carrying the session identifier.
            DefaultTransaction transaction = transactionFactory.create(transactionParameters, sessionIdentifier, null, transactionMode);

            ProcessingOptionsContainer container = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(container);

            // Scheme and source stay UNKNOWN for all identifiers except the alipay one, which sets
            // ALIPAY and BARCODE.
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setWorkflowType(mockConfiguration.getWorkflowTypeForSessionLookups());
            paymentDetails.setScheme(scheme);
            paymentDetails.setSource(source);
            // The workflow type is read back from the mock configuration, so it may come from an
            // earlier lookup when the identifier was not recognised.
            transaction.setWorkflow(mockConfiguration.getWorkflowTypeForSessionLookups());

            applyDccSupportedSchemes(transaction);
            applySurchargeEnabled(transaction);

            listener.success(sessionIdentifier, transaction, new AdditionalAccessoryCapabilities(false));
            return false;
        }

        return false;
    }

    /**
     * Parameters for simulated sessions: a EUR charge of the configuration's unused amount with a
     * fixed subject and custom identifier.
     */
    private TransactionParameters createSessionParameters() {
        return new TransactionParameters.Builder()
                    .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                    .subject("mock subject")
                    .customIdentifier("mockcustomIdentifier")
                    .build();
    }

    /**
     * Reports the error to the listener and returns true to mark the lookup as failed.
     */
    private boolean failSessionLookup(String sessionIdentifier, TransactionWithCapabilitiesListener listener, DefaultMposError error) {
        listener.failure(sessionIdentifier, error);
        return true;
    }

    @Override
    public void lookupTransactionByIdentifierWithReducedTimeout(final String transactionIdentifier, final Locale locale, final TransactionWithCapabilitiesListener listener) {
        Task.callInBackground(() -> {
            // This one identifier simulates a read timeout: the background thread sleeps for the
            // configured lookup timeout before failing with SERVER_TIMEOUT.
            if("timeoutTransactionId".equals(transactionIdentifier)) {
                Thread.sleep(delayConfig.getMockTransactionLookupTimeout());
                listener.failure(transactionIdentifier,
                        new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Server timeout, error=could not read from socket"));
            }
            else {
                // fall back to mock session lookup
                if(transactionIdentifier == null) {
                    // A null identifier is replaced because lookupSession switches on the string.
                    // The substitute matches no known session, so it takes the default branch with
                    // a warning.
                    lookupSession("defaultSessionId", listener);
                }
                else {
                    lookupSession(transactionIdentifier, listener);
                }
            }
            return null;
        });
    }

    /**
     * Executes with shopper account parameters, as used by alternative payment methods and
     * Cybersource tokens. Errors end with onFailure, and every other path ends with onSuccess.
     */
    @Override
    public void executeTransaction(Transaction preparedTransaction, AccountParameters accountParameters, Locale locale, TransactionStatusListener listener) {
        Task.callInBackground( () -> {
            final DefaultTransaction transaction = (DefaultTransaction)preparedTransaction;
            mockDelay.waitDelayLong(Breakpoint.EXECUTE_TRANSACTION);

            // EXECUTE is recorded before the failure checks, so a failed execute still counts as
            // reaching the gateway for later voids and lookups.
            MockTransactionState lastTransactionState = mockState.getLastTransactionState();
            if(lastTransactionState != null) {
                lastTransactionState.getCalls().add(MockCallType.EXECUTE);
            }

            // Unlike the overload without account parameters, the two execute failures here also
            // set the transaction status, to ERROR and INCONCLUSIVE.
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                transaction.setStatus(TransactionStatus.ERROR);
                listener.onFailure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));
                return null;
            }
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                listener.onFailure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked ProcessingBehaviour.INCONCLUSIVE_DURING_EXECUTE"));
                return null;
            }
            if(mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ACCESSORY_NOT_WHITELISTED)) {
                listener.onFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Mocked ProcessingBehaviour.ACCESSORY_NOT_WHITELISTED"));
                return null;
            }

            // Alipay and WechatPay
            switch (accountParameters.getScheme()) {
                case WECHAT_PAY:
                case ALIPAY:
                    // A new payment details object replaces the transaction's existing one, so
                    // earlier payment details are not carried over.
                    DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
                    paymentDetails.setScheme(accountParameters.getScheme());
                    paymentDetails.setSource(accountParameters.getSource());
                    paymentDetails.setWorkflowType(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                    new PaymentDetailsAlternativePaymentMethodWrapper(paymentDetails).
                            setAccountNumber(accountParameters.getShopperAccountIdentifier());

                    // ONLINE approval simulates confirmation on the shopper's device, and the
                    // transaction stays PENDING. Any other approval behaviour decides at once
                    // between DECLINED, under the DECLINE behaviour, and APPROVED.
                    if (mockConfiguration.getAlternativePaymentApprovalBehavior() == MockConfiguration.AlternativePaymentApprovalBehavior.ONLINE) {
                        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE);
                    } else {
                        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
                    }
                    transaction.setWorkflow(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                    transaction.setPaymentDetails(paymentDetails);
                    // The transaction is marked captured whatever status follows, including
                    // PENDING and DECLINED.
                    transaction.setCaptured(true);

                    if (mockConfiguration.getAlternativePaymentApprovalBehavior() == MockConfiguration.AlternativePaymentApprovalBehavior.ONLINE) {
                        setStatusWithDetails(transaction, TransactionStatus.PENDING, TransactionStatusDetailsCodes.PENDING_WAITING_FOR_PROCESSOR, "waiting for approval");
                    } else {
                        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                            setStatusWithDetails(transaction, TransactionStatus.DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR, "Mocked GatewayBehavior.DECLINE");
                        } else {
                            setStatusWithDetails(transaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED, "");
                        }
                    }

                    break;
                // Cybersource tokens always decide at once. Unlike Alipay and WeChat Pay, no
                // customer verification or capture flag is set.
                case CYBERSOURCE_TOKEN:
                    DefaultPaymentDetails cybersourcePaymentDetails = new DefaultPaymentDetails();
                    cybersourcePaymentDetails.setScheme(accountParameters.getScheme());
                    cybersourcePaymentDetails.setSource(accountParameters.getSource());
                    cybersourcePaymentDetails.setWorkflowType(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                    transaction.setWorkflow(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                    new PaymentDetailsAlternativePaymentMethodWrapper(cybersourcePaymentDetails).
                            setAccountNumber(accountParameters.getShopperAccountIdentifier());
                    transaction.setPaymentDetails(cybersourcePaymentDetails);

                    if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                        setStatusWithDetails(transaction, TransactionStatus.DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR, "Mocked GatewayBehavior.DECLINE");
                    } else {
                        setStatusWithDetails(transaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED, "");
                    }

                    break;
            }

            // The status was already set above, so the listener receives for example an APPROVED
            // transaction with a timeout error. Without a recorded last state the same behaviour
            // ends in onSuccess.
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE) {
                if(lastTransactionState != null) {
                    listener.onFailure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE"));
                    return null;
                }
            }

            listener.onSuccess(transaction);
            return null;
        });
    }

    @Override
    public void registerAndExecuteTransaction(Transaction preparedTransaction, AccountParameters accountParameters, Locale locale, TransactionStatusListener listener) {
        // Runs on the caller's thread before the background work starts. It gives the transaction
        // a random identifier only if it has none.
        if(preparedTransaction.getIdentifier() == null) {
            ((DefaultTransaction)preparedTransaction).setIdentifier(UUID.randomUUID().toString());
        }
        // Resets the recorded calls exactly as registerTransaction does, but skips its delay,
        // error behaviours, whitelist and processing options setup.
        mockState.setLastTransactionState(new MockTransactionState(preparedTransaction));
        executeTransaction(preparedTransaction, accountParameters, locale, listener);
    }

    /**
     * Executes a card transaction. The first matching branch decides the outcome, in order: early
     * approval, partial approval, decline, the three SCA step-up requests, verification, and
     * otherwise PENDING awaiting finalization.
     */
    @Override
    public void executeTransaction(final Transaction preparedTransaction, final Locale locale, final TransactionStatusListener listener) {
        // The cast happens on the caller's thread, so a transaction that is not a BaseTransaction
        // throws ClassCastException before any background work starts.
        final BaseTransaction transaction = (BaseTransaction) preparedTransaction;
        Task.callInBackground(() -> {
            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            mockDelay.waitDelayLong(Breakpoint.EXECUTE_TRANSACTION);

            MockTransactionState lastTransactionState = mockState.getLastTransactionState();
            if(lastTransactionState != null) {
                lastTransactionState.getCalls().add(MockCallType.EXECUTE);
            }

            // The two execute failures here report the transaction without changing its status.
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                listener.onFailure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_EXECUTE"));
                return null;
            }
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                listener.onFailure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE"));
                return null;
            }
            // The authorisation response code written into the ARPC, replaced by the
            // REQUIRE_IDENTIFICATION code "08" when that gateway option is set.
            String approveResponse = "00";
            if (mockConfiguration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.REQUIRE_IDENTIFICATION)) {
                approveResponse = "08";
            }

            // Example of the order: with APPROVE_EARLY, an ICC CHARGE without QUICK_CHIP and
            // outside the gift-card workflow fails shouldApproveEarly, matches none of the next
            // checks, and ends in the final branch as PENDING, so finalizeTransaction does the
            // approval.
            if (shouldApproveEarly(transaction)) {

                approveWithArpc(transaction, defaultTransaction, approveResponse);

            } else if (shouldApprovePartially(transaction)) {

                applyPartialApproval(transaction, defaultTransaction, approveResponse);

            } else if (isDeclineBehavior()) {

                declineTransaction(transaction, defaultTransaction);

            } else if (shouldRequestOnlinePin(defaultTransaction)){

                // The three step-up branches and the verification branch return early, so they
                // skip DCC and surcharge flags, verification results, processing details and
                // receipts.
                requestPin(listener, defaultTransaction, TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN);
                return null;

            } else if (shouldRequestSecondTap(defaultTransaction)) {

                requestPin(listener, defaultTransaction, TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO);
                return null;

            } else if (shouldFallbackToIcc(defaultTransaction)) {

                requestPin(listener, defaultTransaction, TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT);
                return null;

            } else if (isVerificationTransaction(defaultTransaction)) {

                completeWithCustomIdentifier(listener, defaultTransaction);
                return null;

            } else {

                // Leaves the transaction PENDING with an approving ARPC, so the flow continues
                // with finalizeTransaction.
                setStatusWithDefaultCode(defaultTransaction, TransactionStatus.PENDING);

                final PaymentDetailsIccWrapper paymentDetailsIccWrapper =
                        new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                paymentDetailsIccWrapper.setDataArpc(new TlvObject[]{
                        TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(approveResponse))

                });
            }

            // Refunds are left without DCC supported schemes and surcharge enablement.
            if (transaction.getType() != TransactionType.REFUND) {
                applyDccSupportedSchemes(transaction);
                applySurchargeEnabled(transaction);
            }

            // When verification is required, each field starts UNKNOWN, and any behaviour not
            // listed in the switch keeps all three at UNKNOWN.
            if (VerificationRequirementChecker.requiresVerification(transaction) && transaction.getType() != TransactionType.REFUND) {
                TransactionVerificationResult avs = TransactionVerificationResult.UNKNOWN;
                TransactionVerificationResult zip = TransactionVerificationResult.UNKNOWN;
                TransactionVerificationResult cvv = TransactionVerificationResult.UNKNOWN;
                switch (mockConfiguration.getVerificationResultsBehavior()) {
                    case ALL_MATCH:
                        avs = TransactionVerificationResult.PASSED;
                        zip = TransactionVerificationResult.PASSED;
                        cvv = TransactionVerificationResult.PASSED;
                        break;
                    case CVV_MATCH_ONLY:
                        avs = TransactionVerificationResult.NOT_CHECKED;
                        zip = TransactionVerificationResult.NOT_CHECKED;
                        cvv = TransactionVerificationResult.PASSED;
                        break;
                    case ADDRESS_MATCH_ONLY:
                        avs = TransactionVerificationResult.PASSED;
                        zip = TransactionVerificationResult.PASSED;
                        cvv = TransactionVerificationResult.NOT_CHECKED;
                        break;
                    case NO_DATA_MATCHES:
                        avs = TransactionVerificationResult.NOT_PASSED;
                        zip = TransactionVerificationResult.NOT_PASSED;
                        cvv = TransactionVerificationResult.NOT_PASSED;
                        break;
                    case DATA_NOT_CHECKED:
                        avs = TransactionVerificationResult.NOT_CHECKED;
                        zip = TransactionVerificationResult.NOT_CHECKED;
                        cvv = TransactionVerificationResult.NOT_CHECKED;
                        break;
                    default:
                        break;
                }
                defaultTransaction.setVerificationResults(new DefaultTransactionVerificationResults(avs, zip, cvv));
            }

            // The same fixed processing details are attached to every executed transaction.
            DefaultProcessingDetails processingDetails = new DefaultProcessingDetails("2013-05-23 13:13:43", "96e433b0-cf74-11e2-8b8b-0800200c9a66");
            ((DefaultTransaction)transaction).setProcessingDetails(processingDetails);
            // Receipts are generated after the status has been set, so they reflect the outcome
            // reported to the listener.
            generateReceipts(locale, defaultTransaction);

            // Only offline early approval reaches ACCEPTED here. The listener is then answered by
            // the storage callback, so a storage failure becomes onFailure.
            if(transaction.getStatus() == TransactionStatus.ACCEPTED) {
                storeTransaction(transaction, listener);
            }
            else {
                // With APPROVE_INCONCLUSIVE_EXECUTE and no recorded last state, this branch reports
                // success.
                if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE
                        && lastTransactionState != null) {
                    listener.onFailure(defaultTransaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE"));
                }
                else {
                    listener.onSuccess(transaction);
                }
            }

            transaction.toString();
            return null;
        }).continueWith(FailureContinuation.forTransactionFailure("Execute transaction", transaction,listener));
    }

    /**
     * True for the plain decline behaviour and its two variants, which differ only in the status
     * code declineTransaction sets afterwards.
     */
    private boolean isDeclineBehavior() {
        return Helper.isInEnum(mockConfiguration.getGatewayBehavior(), new MockConfiguration.GatewayBehavior[]{
                MockConfiguration.GatewayBehavior.DECLINE,
                MockConfiguration.GatewayBehavior.DECLINE_VERIFICATION_FAILED,
                MockConfiguration.GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION});
    }

    /**
     * For ICC cards the amount is left unchanged and the transaction stays PENDING, so
     * finalizeTransaction applies the partial approval. Other sources are approved partially at
     * once, for example 50.00 times 0.8 gives 40.000, which the four-digit rounding keeps as
     * 40.00.
     */
    private void applyPartialApproval(BaseTransaction baseTransaction, DefaultTransaction defaultTransaction, String approveResponse) {
        if (baseTransaction.getPaymentDetails().getSource() == PaymentDetailsSource.ICC) {
            // Setting to pending will generate a finalizeTransaction request, which will result in an approved partially response
            setStatusWithDefaultCode(defaultTransaction, TransactionStatus.PENDING);
            final PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) baseTransaction.getPaymentDetails());
            paymentDetailsIccWrapper.setDataArpc(new TlvObject[]{
                    TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(approveResponse))
            });
        } else {
            setStatusAndCode(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED_PARTIALLY);
            // Manipulate the charged amount
            defaultTransaction.setAmount(baseTransaction.getAmount().multiply(BigDecimal.valueOf(0.8)).round(ROUNDING_CONTEXT));
        }
    }

    /**
     * Offline mode yields ACCEPTED and online yields APPROVED, both with an approving ARPC.
     * Gift-card transactions also get balance details, and a gift-card CHARGE then overwrites the
     * status to APPROVED even offline, so it never reaches storage as ACCEPTED.
     */
    private void approveWithArpc(final BaseTransaction baseTransaction, final DefaultTransaction transaction, final String approveResponse) throws ParseException {
        setStatusWithDefaultCode(transaction, (transactionMode == TransactionMode.OFFLINE) ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
        final PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) baseTransaction.getPaymentDetails());
        paymentDetailsIccWrapper.setDataArpc(new TlvObject[]{
                TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(approveResponse))
        });
        if (transaction.getWorkflow() == TransactionWorkflowType.GIFT_CARD) {
            switch (baseTransaction.getType()) {
                case ACTIVATION: {
                    // Activation starts from a zero balance, and the activated amount becomes the
                    // current balance.
                    final DefaultGiftCardDetails giftCardDetails = createGiftCardDetails(BigDecimal.ZERO, baseTransaction.getAmount());
                    transaction.setGiftCardDetails(giftCardDetails);
                    break;
                }
                case CHARGE: {
                    // The simulated card always holds 100 before the charge.
                    final DefaultGiftCardDetails defaultGiftCardDetails = createDefaultGiftCardDetails();

                    // Example: charging 30 leaves 70 and is APPROVED. Charging 150 gives minus 50,
                    // so the balance is clamped to zero, the status becomes APPROVED_PARTIALLY,
                    // and the charged amount is cut to the 100 the card held.
                    BigDecimal remainingBalance = defaultGiftCardDetails.getCurrentBalance().subtract(transaction.getAmount());
                    if(remainingBalance.compareTo(BigDecimal.ZERO) >= 0) {
                        setStatusAndCode(transaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED);
                    } else {
                        remainingBalance = BigDecimal.ZERO;
                        setStatusAndCode(transaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED_PARTIALLY);
                        transaction.setAmount(defaultGiftCardDetails.getCurrentBalance());
                    }

                    final DefaultGiftCardDetails giftCardDetails = createGiftCardDetails(defaultGiftCardDetails.getCurrentBalance(), remainingBalance);
                    transaction.setGiftCardDetails(giftCardDetails);
                    break;
                }
                case CASHOUT: {
                    // Cash-out always empties a balance of 100, replacing the requested amount
                    // with 100 and the currency with the gift card's EUR.
                    final DefaultGiftCardDetails giftCardDetails = createGiftCardDetails(new BigDecimal(100), BigDecimal.ZERO);
                    transaction.setGiftCardDetails(giftCardDetails);
                    transaction.setAmount(new BigDecimal(100));
                    transaction.setCurrency(giftCardDetails.getCurrency());

                    break;

                }
                case BALANCE_INQUIRY: {
                    // A balance inquiry reports 100 before and after, with no change to the
                    // amount.
                    final DefaultGiftCardDetails giftCardDetails = createGiftCardDetails(new BigDecimal(100), new BigDecimal(100));
                    transaction.setGiftCardDetails(giftCardDetails);
                    break;
                }
            }
        }
    }

    /**
     * APPROVE_EARLY approves during execute unless the transaction is a non-refund ICC card
     * outside the gift-card workflow without QUICK_CHIP. Those cases need a finalize step. The
     * cast throws ClassCastException for a BaseTransaction that is not a DefaultTransaction.
     */
    private boolean shouldApproveEarly(BaseTransaction baseTransaction) {
        return mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_EARLY &&
                (
                        baseTransaction.getPaymentDetails().getSource() != PaymentDetailsSource.ICC ||
                        baseTransaction.getType() == TransactionType.REFUND ||
                        mockConfiguration.getProcessingWorkflowBehaviors().contains(ProcessingOptions.Behavior.QUICK_CHIP) ||
                        ((DefaultTransaction) baseTransaction).getWorkflow() == TransactionWorkflowType.GIFT_CARD
        );
    }

    /**
     * Only online CHARGE transactions qualify. With APPROVE_PARTIALLY, other types fall through to
     * the PENDING branch, and finalizeTransaction then approves them partially.
     */
    private boolean shouldApprovePartially(BaseTransaction baseTransaction) {
        return mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_PARTIALLY &&
                transactionMode == TransactionMode.ONLINE && baseTransaction.getType() == TransactionType.CHARGE;
    }

    /**
     * Sets DECLINED with the decline response code in the ARPC. Balance inquiry, charge and
     * cash-out in the gift-card workflow also get an unchanged balance of 100, and the two decline
     * variants then overwrite the status code.
     */
    private void declineTransaction(BaseTransaction baseTransaction, DefaultTransaction defaultTransaction) throws ParseException {
        setStatusWithDefaultCode(defaultTransaction, TransactionStatus.DECLINED);
        final PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) baseTransaction.getPaymentDetails());
        paymentDetailsIccWrapper.setDataArpc(new TlvObject[]{
                TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii("05"))
        });

        if (defaultTransaction.getWorkflow().equals(TransactionWorkflowType.GIFT_CARD) && Helper.isInEnum(defaultTransaction.getType(), new TransactionType[]{
                TransactionType.BALANCE_INQUIRY, TransactionType.CHARGE, TransactionType.CASHOUT})) {
            DefaultGiftCardDetails giftCardDetails = createGiftCardDetails(new BigDecimal(100), new BigDecimal(100));
            defaultTransaction.setGiftCardDetails(giftCardDetails);
        }
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE_VERIFICATION_FAILED) {
            defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED);
        }
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION) {
            defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_FORBIDDEN_APPLICATION);
        }
    }

    /**
     * The last condition stops a loop: after the PIN round the code is still
     * INITIALIZED_TRANSACTION_REQUEST_PIN, so the repeated execute skips this branch and continues
     * down the chain. The next two checks use their own codes in the same way.
     */
    private boolean shouldRequestOnlinePin(DefaultTransaction defaultTransaction) {
        return mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.SCA_REQUEST_ONLINE_PIN)
                && defaultTransaction.getPaymentDetails().getSource().isNfc()
                && !defaultTransaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN);
    }

    private boolean shouldRequestSecondTap(DefaultTransaction defaultTransaction) {
        return mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.SCA_REQUEST_SECOND_TAP)
                && defaultTransaction.getPaymentDetails().getSource().isNfc()
                && !defaultTransaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO);
    }

    private boolean shouldFallbackToIcc(DefaultTransaction defaultTransaction) {
        return mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.SCA_FALLBACK_TO_ICC)
                && defaultTransaction.getPaymentDetails().getSource().isNfc()
                && !defaultTransaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT);
    }

    /**
     * Marks the transaction INITIALIZED with the given step-up code and links a new previous
     * transaction that copies only amount, currency and type, then reports success so the caller
     * can run the step-up.
     */
    private void requestPin(TransactionStatusListener listener, DefaultTransaction defaultTransaction, TransactionStatusDetailsCodes code) {
        setStatusWithDetails(defaultTransaction, TransactionStatus.INITIALIZED, code, "waiting for PIN entry");
        defaultTransaction.setPreviousTransaction(new DefaultTransaction(defaultTransaction.getAmount(), defaultTransaction.getCurrency(), defaultTransaction.getType()));
        listener.onSuccess(defaultTransaction);
    }

    private boolean isVerificationTransaction(DefaultTransaction defaultTransaction) {
        return defaultTransaction.getType() == TransactionType.VERIFICATION;
    }

    /**
     * The custom identifier works as a control value: "pending", "decline" and "error" pick those
     * outcomes, and null or any other value approves. Every outcome, including "error", is
     * reported through onSuccess.
     */
    private void completeWithCustomIdentifier(TransactionStatusListener listener, DefaultTransaction transactionAfterProcessorHandling) {
        if (transactionAfterProcessorHandling.getCustomIdentifier() == null) {
            // default case is to approve
            setStatusWithDetails(transactionAfterProcessorHandling, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED, "");
        } else {
            // use custom identifier
            switch (transactionAfterProcessorHandling.getCustomIdentifier()) {
                case "pending":
                    setStatusWithDetails(transactionAfterProcessorHandling, TransactionStatus.PENDING, TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION, "");
                    break;
                case "decline":
                    setStatusWithDetails(transactionAfterProcessorHandling, TransactionStatus.DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR, "");
                    break;
                case "error":
                    setStatusWithDetails(transactionAfterProcessorHandling, TransactionStatus.ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE, "");
                    break;
                default:
                    setStatusWithDetails(transactionAfterProcessorHandling, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED, "");
                    break;
            }
        }
        listener.onSuccess(transactionAfterProcessorHandling);
    }

    /**
     * Replaces the whole status details object, passing the same text as both of the constructor's
     * text arguments. setStatusAndCode keeps the existing details object instead.
     */
    private void setStatusWithDetails(DefaultTransaction defaultTransaction, TransactionStatus transactionStatus, TransactionStatusDetailsCodes code, String value) {
        defaultTransaction.setStatus(transactionStatus);
        defaultTransaction.setStatusDetails(new DefaultTransactionStatusDetails(code, value, value));
    }

    /**
     * All simulated gift cards are in EUR with the same fixed expiry. Parsing the date can throw
     * ParseException, which the callers pass up to the execute continuation.
     */
    @NotNull
    private DefaultGiftCardDetails createGiftCardDetails(BigDecimal previousBalance, BigDecimal currentBalance) throws ParseException {
        DefaultGiftCardDetails giftCardDetails = new DefaultGiftCardDetails();
        giftCardDetails.setPreviousBalance(previousBalance);
        giftCardDetails.setCurrentBalance(currentBalance);
        giftCardDetails.setExpiryDate(new BackendDeserializeOnlyDateFormat().parse("2030-05-01"));
        giftCardDetails.setCurrency(Currency.EUR);
        return giftCardDetails;
    }

    /**
     * The starting state used for gift-card charges: previous balance zero, current balance 100.
     */
    private DefaultGiftCardDetails createDefaultGiftCardDetails() throws ParseException {
        return createGiftCardDetails(BigDecimal.ZERO, new BigDecimal(100));
    }

    @Override
    public void finalizeTransaction(Transaction transaction, Locale locale, final TransactionUpdateListener listener) {
        // Unlike the card execute path, this task has no failure continuation attached.
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong(Breakpoint.FINALIZE_TRANSACTION);

            MockTransactionState lastTransactionState = mockState.getLastTransactionState();
            if(lastTransactionState != null) {
                // FINALIZE is recorded before the behaviour checks, so a failed finalize still
                // counts for later voids and lookups.
                lastTransactionState.getCalls().add(MockCallType.FINALIZE);
            }

            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                setStatusWithDefaultCode(defaultTransaction, TransactionStatus.ERROR);
                listener.onFailure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID"));
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID ||
                    mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                setStatusWithDefaultCode(defaultTransaction, TransactionStatus.ERROR);
                listener.onFailure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID"));
            } else {
                // Completes the partial approval that execute left PENDING for ICC cards, with the
                // same 0.8 factor and rounding. For example 20.00 becomes 16.000, kept as 16.00,
                // and no receipts or refund details are produced on this path.
                if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_PARTIALLY) {
                    setStatusAndCode(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED_PARTIALLY);
                    // Manipulate the charged amount
                    ((DefaultTransaction) transaction).setAmount(transaction.getAmount().multiply(BigDecimal.valueOf(0.8)).round(ROUNDING_CONTEXT));
                    // A finalized transaction counts as captured only if it was set to
                    // auto-capture.
                    defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
                    listener.onSuccess(transaction);
                } else {
                    setStatusWithDefaultCode(defaultTransaction, (transactionMode == TransactionMode.OFFLINE) ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                    defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
                    // A finalized transaction reports itself as fully or partially refundable to
                    // any card.
                    DefaultRefundDetails refundDetails = new DefaultRefundDetails();
                    refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.ANY_CARD));
                    refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);
                    defaultTransaction.setRefundDetails(refundDetails);

                    generateReceipts(locale, defaultTransaction);


                    // The transaction is already approved and has receipts when the timeout is
                    // reported, matching the later replay in lookupSession for this behaviour.
                    if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE
                            && lastTransactionState != null) {
                        listener.onFailure(defaultTransaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE"));
                        return null;
                    }
                    listener.onSuccess(transaction);
                }
            }
            return null;
        });
    }

    @Override
    public void voidTransaction(Transaction transaction, final Locale locale, final TransactionFailureListener listener) {
        Task.callInBackground(() -> {
            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            mockDelay.waitDelayLong(Breakpoint.VOID_TRANSACTION);
            // VOID is recorded before the behaviour checks. lookupSession needs VOID next to
            // EXECUTE or FINALIZE to replay an approval, so moving this after the failure branches
            // would break that replay.
            MockTransactionState lastTransactionState = mockState.getLastTransactionState();
            if(lastTransactionState != null) {
                lastTransactionState.getCalls().add(MockCallType.VOID);
            }

            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                setStatusWithDefaultCode(defaultTransaction, TransactionStatus.ERROR);
                listener.failure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));
            } else if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID ||
                    mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                setStatusWithDefaultCode(defaultTransaction, TransactionStatus.ERROR);
                listener.failure(defaultTransaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID"));
            } else {
                // DECLINE_FORBIDDEN_APPLICATION only changes the status code and still ends in
                // success.
                if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION) {
                    defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_FORBIDDEN_APPLICATION);
                } else if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE ||
                        mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
                    if(lastTransactionState != null) {
                        // An execute already recorded means the session is treated as expired, so
                        // the void fails and the transaction is left for the session lookup to
                        // resolve.
                        if (lastTransactionState.getCalls().contains(MockCallType.EXECUTE)) {
                            listener.failure(defaultTransaction, new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior." + mockConfiguration.getGatewayBehavior()));
                            return null;
                        }
                    }
                } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE) {
                    if(lastTransactionState != null) {
                        if (lastTransactionState.getCalls().contains(MockCallType.FINALIZE)) {
                            listener.failure(defaultTransaction, new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE"));
                            return null;
                        }
                    }
                }

                // The transaction's status is not changed by a successful void. Only the captured
                // flag and the receipts are updated.
                defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
                generateReceipts(locale, defaultTransaction);

                listener.success(defaultTransaction);
            }
            return null;
        });
    }

    @Override
    public void voidTransaction(String sessionId, final Locale locale, AbortReason reason, final TransactionFailureListener listener) {
        Task.callInBackground(() -> {
            // The transaction is built without using sessionId or reason: a fixed 12.34 EUR charge
            // with no mode.
            DefaultTransaction transaction = transactionFactory.create(new TransactionParameters.Builder()
                    .charge(new BigDecimal("12.34"), Currency.EUR)
                    .build(), null, null, null);
            mockDelay.waitDelayLong(Breakpoint.VOID_TRANSACTION);
            MockTransactionState lastTransactionState = mockState.getLastTransactionState();
            if(lastTransactionState != null) {
                lastTransactionState.getCalls().add(MockCallType.VOID);
            }

            // The failure paths pass a null transaction. The inconclusive behaviours have no
            // branch here and end in the ABORTED success below.
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                listener.failure(null, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID"));
            } else {
                if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE ||
                        mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
                    if(lastTransactionState != null) {
                        if (lastTransactionState.getCalls().contains(MockCallType.EXECUTE)) {
                            listener.failure(null, new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior." + mockConfiguration.getGatewayBehavior()));
                            return null;
                        }
                    }
                } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE) {
                    if(lastTransactionState != null) {
                        if (lastTransactionState.getCalls().contains(MockCallType.FINALIZE)) {
                            listener.failure(null, new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE"));
                            return null;
                        }
                    }
                }

                setStatusWithDefaultCode(transaction, TransactionStatus.ABORTED);
                listener.success(transaction);
            }
            return null;
        });
    }

    @Override
    public void refundTransactionV2(final TransactionParameters refundParameters, final Locale locale, final TransactionListener3 listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();

            // Offline mode rejects any refund that names an amount, so only full refunds, with a
            // null amount, pass.
            if (transactionMode == TransactionMode.OFFLINE && refundParameters.getAmount() != null) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Cannot partially refund an offline transaction"));
                return null;
            }

            DefaultTransaction transaction = transactionFactory.create(refundParameters, null, null, transactionMode);
            transaction.setReferencedTransactionIdentifier(refundParameters.getReferencedTransactionIdentifier());

            configuration.setWhitelistAccessories(whitelistProvider.buildWhitelist(mockConfiguration.getWhitelistBehavior()));

            ProcessingOptionsContainer container = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(container);

            // In this version a DECLINE is still reported through success, with the transaction's
            // status set to DECLINED.
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                setStatusWithDefaultCode(transaction, TransactionStatus.DECLINED);
            }
            else {
                setStatusWithDefaultCode(transaction, TransactionStatus.APPROVED);
            }

            generateReceipts(locale, transaction);
            listener.success(transaction);
            return null;
        });
    }

    @Override
    public void refundTransactionV21(final TransactionParameters refundParameters, final Locale locale, final TransactionListener3 listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();

            // Unlike refundTransactionV2, DECLINE ends in a failure callback and no transaction is
            // built.
            if (transactionMode == TransactionMode.OFFLINE && refundParameters.getAmount() != null) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Cannot partially refund an offline transaction"));
                return null;
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_DECLINED, "Refund was declined"));
                return null;
            }

            DefaultTransaction transaction = transactionFactory.create(refundParameters,
                    null, null, transactionMode);
            // The returned transaction takes the referenced transaction's identifier, and the
            // refund itself appears as a separate entry in its refund details.
            transaction.setIdentifier(refundParameters.getReferencedTransactionIdentifier());

            configuration.setWhitelistAccessories(whitelistProvider.buildWhitelist(mockConfiguration.getWhitelistBehavior()));
            ProcessingOptionsContainer container = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(container);

            TransactionStatus status = (transactionMode == TransactionMode.OFFLINE) ?
                    TransactionStatus.ACCEPTED : TransactionStatus.APPROVED;
            setStatusWithDefaultCode(transaction, status);

            // The single refund entry gets a new random identifier and copies status, amount and
            // currency from the returned transaction.
            DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
            refundTransaction.setStatus(status);
            refundTransaction.setAmount(transaction.getAmount());
            refundTransaction.setCurrency(transaction.getCurrency());
            refundTransaction.setCode(TransactionTypeDetailsCode.REFUND_AFTER_CLEARING);
            refundTransaction.setType(TransactionType.REFUND);
            refundTransaction.setIdentifier(UUID.randomUUID().toString());

            DefaultRefundDetails refundDetails = new DefaultRefundDetails();
            refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDED);
            refundDetails.setRefundDetailsProcesses(EnumSet.noneOf(RefundDetailsProcess.class));
            refundDetails.setRefundTransactions(Collections.singletonList(refundTransaction));
            transaction.setRefundDetails(refundDetails);

            generateReceipts(locale, transaction);
            listener.success(transaction);
            return null;
        });
    }

    @Override
    public void captureTransaction(final TransactionParameters captureParameters, final Locale locale, final TransactionListener2 listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));
                return null;
            }

            // The referenced identifier goes to the factory's third argument, and the result is
            // always captured and APPROVED unless ERROR_DURING_EXECUTE is set.
            DefaultTransaction transaction = transactionFactory.create(captureParameters, null, captureParameters.getReferencedTransactionIdentifier(), transactionMode);
            transaction.setCaptured(true);
            setStatusWithDefaultCode(transaction, TransactionStatus.APPROVED);

            generateReceipts(locale, transaction);
            listener.success(transaction);
            return null;
        });
    }

    @Override
    public void tipAdjustTransaction(final TransactionParameters adjustParameters, final Locale locale, final TransactionResultListener2 listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));
                return null;
            }

            // The adjusted transaction is built by the factory's createRefundTransaction from the
            // adjust parameters and always approved unless ERROR_DURING_EXECUTE is set.
            DefaultTransaction transaction = transactionFactory.createRefundTransaction(adjustParameters);
            setStatusWithDefaultCode(transaction, TransactionStatus.APPROVED);

            generateReceipts(locale, transaction);
            listener.success(transaction);
            return null;
        });
    }


    @Override
    public void sendTransactionMetrics(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayShort(Breakpoint.SEND_TRANSACTION_METRICS);
            // Takes one snapshot of the profiler as a single metrics entry and stores it like
            // externally submitted metrics.
            BackendMetricsDTO dto = new DTOConversionHelper().createBackendMetricsDTO(profiler);
            List<BackendMetricsDTO> list = Collections.singletonList(dto);
            submitMetrics(list, listener);
            return null;
        });
    }

    @Override
    public void submitTransactionMetrics(final List<BackendMetricsDTO> metrics, final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayShort();
            submitMetrics(metrics, listener);
            return null;
        });
    }

    @Override
    public void requestOfflineConfiguration(Locale locale, final MerchantDetailsListener listener) {
        Task.callInBackground( () -> {
            mockDelay.waitDelayShort(Breakpoint.REQUEST_OFFLINE_CONFIGURATION_TOKENS);

            // Only the ERROR behaviour fails, and every other value returns the mock merchant
            // details.
            if(mockConfiguration.getSynchronizeConfigurationBehavior() == MockConfiguration.SynchronizeConfigurationBehavior.ERROR) {
                listener.failure(new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Mocked SynchronizeConfigurationBehavior.ERROR"));
                return null;
            }

            listener.success(new MockMerchantDetailsProvider().createMerchantDetails());
            return null;
        });
    }

    @Override
    public void submitTransactionsBatch(String accessoryIdentifierOrFallbackName, final List<? extends Transaction> transactions, final SubmittedTransactionsListener listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayShort();

            final List returnTransactions = new ArrayList<>();

            // SUCCESS and PENDING_MANUAL_REVIEW return one new factory transaction per submitted
            // transaction, matching only in count. Any other behaviour returns an empty list, and
            // only ERROR returns before storage.
            MockConfiguration.SubmitTransactionsBatchBehavior submitTransactionBehavior = mockConfiguration.getSubmitTransactionBehavior();
            switch (submitTransactionBehavior) {
                case SUCCESS:
                    for (int i = 0; i < transactions.size(); i++) {
                        returnTransactions.add(transactionFactory.createSubmittedTransaction(TransactionStatusDetailsCodes.APPROVED));
                    }
                    break;
                case ERROR:
                    listener.failure(new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Mocked SubmitTransactionsBatchBehavior.ERROR"));
                    return null;
                case PENDING_MANUAL_REVIEW:
                    for (int i = 0; i < transactions.size(); i++) {
                        returnTransactions.add(transactionFactory.createSubmittedTransaction(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW));
                    }
                    break;
                default:
                    break;
            }


            // The submitted transactions are stored, and the listener gets the result list only
            // after the storage reports success. A storage failure passes its error on unchanged.
            MockTransactionStorage mockStorage = ((MockTransactionStorage) storageManager.getTransactionStorage());
            mockStorage.insertTransaction(transactions, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    listener.success(returnTransactions);
                }

                @Override
                public void onFailure(MposError error) {
                    listener.failure(error);
                }
            });
            return null;
        });
    }

    /**
     * This runs synchronously on the caller's thread with no delay. It works on a new transaction,
     * so the passed-in transaction is not changed. An ERROR lookup ends in onDccSkipped, not in a
     * failure callback.
     */
    @Override
    public void dccLookup(Transaction baseTransaction, DccListener listener) {
        // The lookup works on a new charge with the same amount, currency and mode, so the
        // caller's transaction is not changed.
        DefaultTransaction transaction = createDccTransaction(baseTransaction);

        applyDccLookup((DefaultDccDetails) transaction.getDccDetails(),
                mockConfiguration,
                transaction);

        if (mockConfiguration.getDccLookupBehavior() == MockConfiguration.DccLookupBehavior.ERROR) {
            new DefaultMposError(ErrorType.SERVER_ERROR);
            listener.onDccSkipped();
        } else {
            // Every behaviour other than ERROR is offered, including SAME_CURRENCY, NOT_SUCCESSFUL
            // and a gateway without DCC support, so listeners must read the lookup status inside
            // the offered details.
            listener.onDccOffered(transaction, transaction.getDccDetails());
        }
    }

    @Override
    public void incrementalAuthorizationTransaction(final TransactionParameters incrementParameters, final Locale locale, final TransactionResultListener listener) {
        Task.callInBackground(() -> {
            // Checked in order: generic execute error, then the two incremental-authorization
            // refusals, each ending without a transaction.
            mockDelay.waitDelayLong();
            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));
                return null;
            }

            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCREMENTAL_AUTH_NOT_POSSIBLE) {
                listener.failure(new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_POSSIBLE, "Mocked ProcessingBehaviour.INCREMENTAL_AUTH_NOT_POSSIBLE"));
                return null;
            }

            if(mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD) {
                listener.failure(new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD, "Mocked ProcessingBehaviour.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD"));
                return null;
            }

            DefaultTransaction transaction = transactionFactory.create(incrementParameters, null,
                    incrementParameters.getReferencedTransactionIdentifier(), transactionMode);
            setStatusWithDefaultCode(transaction, TransactionStatus.APPROVED);

            generateReceipts(locale, transaction);
            listener.success(transaction);
            return null;
        });
    }

    private void storeTransaction(BaseTransaction transaction, final TransactionStatusListener listener) {
        // The listener is answered from the storage callback, so success depends on the storage
        // accepting the transaction.
        storageManager.getTransactionStorage().submitTransaction(transaction, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(transaction, error);
            }
        });
    }

    private void submitMetrics(final List<? extends BackendMetricsDTO> metrics, final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        // Both outcomes name this processor as the source of the operation.
        final MockMetricsStorage mockStorage = ((MockMetricsStorage) storageManager.getMetricsStorage());
        mockStorage.insertMetrics(metrics, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                listener.onOperationSuccess(MockTransactionProcessor.this, null);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onOperationFailure(MockTransactionProcessor.this, error);
            }
        });
    }

    private DefaultTransaction createDccTransaction(Transaction baseTransaction) {
        DefaultPaymentDetailsFactory factory = new DefaultPaymentDetailsFactory();
        // A local factory with a new DefaultPaymentDetailsFactory is used here, not the
        // provider-backed field of the same name.
        TransactionFactory transactionFactory = new TransactionFactory(factory);
        TransactionParameters transactionParameters = new TransactionParameters.Builder()
                .charge(baseTransaction.getAmount(), baseTransaction.getCurrency())
                .build();

        return transactionFactory.create(transactionParameters, null, null, baseTransaction.getMode());
    }

    private boolean isDccSupported(MockConfiguration defaultMockConfiguration) {
        return defaultMockConfiguration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.DCC_SUPPORTED);
    }

    private boolean isSurchargeSupported(MockConfiguration defaultMockConfiguration) {
        return defaultMockConfiguration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.SURCHARGE_SUPPORTED);
    }

    /**
     * Receipts read the transaction's current state, so callers set status and amount before
     * calling this.
     */
    private void generateReceipts(final Locale locale, DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptGenerator.createCustomerReceipt(locale, transaction));
        transaction.setMerchantReceipt(receiptGenerator.createMerchantReceipt(locale, transaction));
    }

    /**
     * Changes only the code of the existing status details object and keeps its other fields.
     */
    private void setStatusAndCode(DefaultTransaction transaction, TransactionStatus status, TransactionStatusDetailsCodes code) {
        transaction.setStatus(status);
        transaction.getStatusDetails().setCode(code);
    }

    /**
     * Maps each status to its usual detail code, and UNKNOWN is stored as INITIALIZED. For
     * example, APPROVED gets the APPROVED code and ABORTED gets ABORTED_MERCHANT_ABORTED, while
     * any other status leaves the transaction unchanged.
     */
    private void setStatusWithDefaultCode(DefaultTransaction transaction, TransactionStatus status) {
        switch (status) {
            case INITIALIZED:
            case UNKNOWN:
                transaction.setStatus(TransactionStatus.INITIALIZED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR);
                break;
            case PENDING:
                transaction.setStatus(TransactionStatus.PENDING);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION);
                break;
            case APPROVED:
                transaction.setStatus(TransactionStatus.APPROVED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.APPROVED);
                break;
            case ACCEPTED:
                transaction.setStatus(TransactionStatus.ACCEPTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION);
                break;
            case DECLINED:
                transaction.setStatus(TransactionStatus.DECLINED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_PROCESSOR);
                break;
            case ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_STATUS);
                break;
            case INCONCLUSIVE:
                transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT);
                break;
            case ABORTED:
                transaction.setStatus(TransactionStatus.ABORTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                break;
            default:
                break;
        }
    }

    private void applyDccLookup(DefaultDccDetails details, MockConfiguration defaultMockConfiguration, BaseTransaction transaction) {

        if (isDccSupported(defaultMockConfiguration)) {
            // SUCCESSFUL uses fixed figures no matter the amount. The ERROR behaviour matches no
            // case, so its details only get the supported schemes, and dccLookup then skips DCC.
            switch (defaultMockConfiguration.getDccLookupBehavior()) {
                case SUCCESSFUL:
                    details.setConvertedAmount(new BigDecimal("2.13"));
                    details.setConvertedCurrency(Currency.USD);
                    details.setMarkup(new BigDecimal("1.41"));
                    details.setRate(new BigDecimal("2.13"));
                    // The hint is built from the fixed converted amount and markup just set, so
                    // those two setters must come first.
                    details.setConversionHint(formatConversionHint(
                            transaction.getAmount(),
                            details.getConvertedAmount(),
                            transaction.getCurrency(),
                            details.getConvertedCurrency(),
                            details.getMarkup()
                    ));
                    details.setStatusDetails(DccStatusDetails.NOT_APPLIED);
                    details.setDccLookupStatus(DccLookupStatus.SUCCESSFUL);
                    details.setOptions(EnumSet.of(DccOptions.DCC_DIALOG_COUNTRY_FLAGS));
                    break;

                case SAME_CURRENCY:

                    details.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
                    details.setDccLookupStatus(DccLookupStatus.SAME_CURRENCY);
                    break;
                case NOT_SUCCESSFUL:
                    details.setStatusDetails(DccStatusDetails.NOT_APPLIED);
                    details.setDccLookupStatus(DccLookupStatus.NOT_SUCCESSFUL);
                    break;
                default:
                    break;
            }

            details.setSupportedSchemes(EnumSet.of(PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD));

        } else {
            // Without DCC support only the lookup status is set, and the supported schemes stay as
            // they were.
            details.setDccLookupStatus(DccLookupStatus.NOT_SUCCESSFUL);
        }
    }

    /**
     * Enables DCC only for Visa and Mastercard, and only when the gateway options include
     * DCC_SUPPORTED.
     */
    private void applyDccSupportedSchemes(BaseTransaction transaction) {
        final DefaultDccDetails dccDetails = ((DefaultDccDetails) transaction.getDccDetails());
        if (isDccSupported(mockConfiguration)) {
            dccDetails.setSupportedSchemes(EnumSet.of(PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD));
        }
    }

    /**
     * Formats through the currency's own amount formatting in CurrencyWrapper.
     */
    public static String formatAmount2(BigDecimal amount, Currency currency) {
        return new CurrencyWrapper(currency).formatAmount(amount);
    }

    /**
     * Uses a default-locale DecimalFormat, so 1.41 may print as "1,41" in some locales, and null
     * gives an empty string.
     */
    public static String formatDecimal(BigDecimal decimal) {
        if(decimal != null) {
            DecimalFormat decimalFormat = new DecimalFormat();
            return decimalFormat.format(decimal);
        }
        return "";
    }

    /**
     * Builds the rate hint shown to the cardholder. The amount must not be zero, since
     * BigDecimal.divide then throws ArithmeticException.
     */
    private String formatConversionHint(BigDecimal amount, BigDecimal convertedAmount,
                                         Currency currency, Currency convertedCurrency,
                                         BigDecimal markup) {

        // one unit of the original currency
        BigDecimal unit = amount.divide(amount, 4, RoundingMode.HALF_UP);
        // Example: amount 10.00 and converted 2.13 give unit 1.0000 and base 0.2130 at scale 4.
        // The unit is always 1.0000 for a non-zero amount.
        BigDecimal base = convertedAmount.divide(amount, 4, RoundingMode.HALF_UP);

        // The doubled percent sign prints a literal "%" after the formatted markup.
        return String.format("%s %s = %s %s, Int'l Margin %s%%", formatAmount2(unit, currency), currency,
                formatAmount2(base, convertedCurrency), convertedCurrency, formatDecimal(markup));
    }

    /**
     * Runs synchronously on the caller's thread, with no delay, on a new charge copied from the
     * transaction. Only the ERROR behaviour fails, and all other outcomes, including no surcharge
     * support, are loaded with the lookup status in the details.
     */
    public void surchargeLookup(@NotNull BaseTransaction transaction, @NotNull SurchargeLookupListener listener) {
        final DefaultTransaction dccTransaction = createDccTransaction(transaction);
        final DefaultSurchargeDetails defaultSurchargeDetails = dccTransaction.getDefaultSurchargeDetails();

        // Must run before the listener call, since the reported details are copied from the
        // surcharge details it fills.
        applySurchargeLookup(defaultSurchargeDetails, mockConfiguration);

        if (mockConfiguration.getSurchargeLookupBehavior() == MockConfiguration.SurchargeLookupBehavior.ERROR) {
            listener.onSurchargeFailed(new DefaultMposError(ErrorType.SERVER_ERROR));
        } else {
            listener.onSurchargeLoaded(dccTransaction, new SurchargeDetails(
                    defaultSurchargeDetails.getStatusDetails(),
                    defaultSurchargeDetails.getSurchargeLookupStatus(),
                    defaultSurchargeDetails.getAmount()
            ));
        }
    }

    private void applySurchargeLookup(DefaultSurchargeDetails details,
                                      MockConfiguration defaultMockConfiguration) {
        if (isSurchargeSupported(defaultMockConfiguration)) {
            switch (defaultMockConfiguration.getSurchargeLookupBehavior()) {
                // A successful lookup always sets a surcharge of 2.00, whatever the transaction
                // amount.
                case SUCCESSFUL:
                    details.setAmount(new BigDecimal("2.00"));
                    details.updateStatusDetails(SurchargeStatusDetails.NOT_APPLIED);
                    details.setSurchargeLookupStatus(SurchargeLookupStatus.SUCCESSFUL);
                    break;
                case NOT_SUCCESSFUL:
                    details.updateStatusDetails(SurchargeStatusDetails.NOT_APPLIED);
                    details.setSurchargeLookupStatus(SurchargeLookupStatus.NOT_SUCCESSFUL);
                    break;
                // The details are filled for ERROR as well, but surchargeLookup reports this
                // behaviour through onSurchargeFailed and never passes them on.
                case ERROR:
                    details.updateStatusDetails(SurchargeStatusDetails.ERROR_SURCHARGE_QUERY_SERVER);
                    details.setSurchargeLookupStatus(SurchargeLookupStatus.UNKNOWN);
                    break;
                default:
                    break;
            }

            // Surcharge is enabled for every behaviour, failed lookups included, once the gateway
            // supports it.
            details.setSurchargeEnabled(true);
        } else {
            details.setSurchargeLookupStatus(SurchargeLookupStatus.NOT_SUCCESSFUL);
        }
    }

    /**
     * Enables surcharge on the transaction only when the gateway options include
     * SURCHARGE_SUPPORTED. The cast needs a DefaultTransaction.
     */
    private void applySurchargeEnabled(BaseTransaction transaction) {
        final DefaultSurchargeDetails defaultSurchargeDetails = ((DefaultTransaction) transaction).getDefaultSurchargeDetails();
        if (isSurchargeSupported(mockConfiguration)) {
            defaultSurchargeDetails.setSurchargeEnabled(true);
        }
    }
}
