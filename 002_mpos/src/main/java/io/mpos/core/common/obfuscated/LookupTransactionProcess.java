/*
 * Wraps a transaction known only by a session identifier. start registers provider listeners and
 * connects the accessory; the accessory then shows the amount step, and the provider is asked to
 * look the transaction up. A matching lookup result hands over to a delegate process built by the
 * factory. Until then the continue methods do nothing and the getters return null. Two atomic
 * flags coordinate aborts: abortRequested holds a merchant request that is acted on at the next
 * step, and aborting stops abortWithReason from running twice. Ending paths without a delegate
 * mostly finish in resetFlags.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An {@link StartableTransactionProcess} that performs a server side lookup
 * with a session identifier.
 *
 * The process connects an accessory, looks up the transaction by its session
 * identifier and continues with a delegate process so that the transaction
 * can be finalized.
 *
 */
public class LookupTransactionProcess implements StartableTransactionProcess {
    private final DelayConfig delayConfig;


    /**
     * Reports progress to the process listener until the delegate takes over. abortListener also
     * checks whether it already holds an error.
     */
    private TransactionProcessStateTracker processNotifier;
	private DefaultProvider defaultProvider;
	private TransactionProcessFactory processFactory;
	/**
	 * Compared against the identifier in each provider callback, so results for other sessions are
	 * ignored.
	 */
	private String sessionIdentifier;
	private TransactionProcessListener transactionProcessListener;
	private DefaultTransaction transaction;
	private final TransactionType transactionType;
	private ProcessTracker processTracker;
	private TransactionLocalRegistrationService registrationService;
	private AccessoryParameters accessoryParameters;
	private AccessoryModule accessoryModule;
	private TransactionProcessParameters transactionProcessParameters;
	/**
	 * Null until a lookup succeeds; every forwarding method checks for null first.
	 */
	private StartableTransactionProcess delegateProcess;
	/**
	 * Non-null only while the connection is in progress, and cleared when it completes;
	 * requestAbort uses it to decide what to abort.
	 */
	private AccessoryProcess accessoryProcess;
	/**
	 * Captured from the connect listener's status updates; the completion callback does not set
	 * it.
	 */
	private Accessory accessory;
	private EventDispatcher eventDispatcher;
	private final AtomicBoolean abortRequested = new AtomicBoolean(false);
	private final AtomicBoolean aborting = new AtomicBoolean(false);
    private final PaymentAccessoryOperations paymentOperations;
	/**
	 * An empty listener that is registered and removed together with the others.
	 */
	private TransactionListener transactionListener;

	/**
	 * Receives the result of defaultProvider.abortTransaction. If an error was already reported
	 * (the accessory-error path), it only finishes. Otherwise a still-connected accessory gets the
	 * aborted prompt, and with none connected ABORTED is reported directly.
	 */
	private AbortTransactionListener abortListener = new AbortTransactionListener() {
		@Override
		public void onTransactionAbortSuccess() {
			if (processNotifier.hasError()) {
				resetFlags();
				return;
			}

			if (!accessoryModule.getConnectedAccessories().isEmpty()) {
				promptAbortWithAccessory();
			} else {
				onAborted();
			}
		}

		@Override
		public void onTransactionAbortFailure(MposError error) {
			failWithError(error);
		}
	};

	private TransactionLookupWithSessionIdentifierListener lookupListener = new TransactionLookupWithSessionIdentifierListener() {

		@Override
		public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, BaseTransaction transaction) {
			// Assumes the stored session identifier is not null, since equals is called on it.
			if (!LookupTransactionProcess.this.sessionIdentifier.equals(sessionIdentifier)) {
				return;
			}

			LookupTransactionProcess.this.transaction = (DefaultTransaction) transaction;

			// If an abort arrived while the lookup was in flight, it is carried out now instead of
			// starting the delegate. The transaction is already stored, so the abort prompt can
			// use its type.
			if (abortRequested.get()) {
				abortWithReason(AbortReason.MERCHANT_ABORTED, null);
			} else {
				// Listeners are removed and the non-card counter decremented before the delegate
				// starts, so this process stops handling provider callbacks once it hands over.
				unregisterListeners();
				startDelegateProcess();
			}
		}

		@Override
		public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error) {
			String.format("Lookup with session identifier failed for id '%s'", sessionIdentifier);
			if (!LookupTransactionProcess.this.sessionIdentifier.equals(sessionIdentifier)) {
				return;
			}

			// The error is reported at once. The disconnect runs after a delay, and its completion
			// is what finishes the process through resetFlags.
			scheduleAccessoryDisconnect(error);

			processNotifier.updateWithError(error, false, transactionType);
		}
	};

	/**
	 * Creates a new process.
	 *
	 * @param sessionIdentifier the session identifier
	 * @param defaultProvider the provider
	 * @param processTracker a process tracker instance
	 * @param accessoryParameters the accessory parameters to use
	 * @param accessoryModule the module to use
	 * @param registrationService an instance for registering transactions
	 * @param transactionProcessParameters transaction process parameters
	 * @param transactionProcessListener the registered listener
	 * @param processFactory the underlying factory for processes
	 * @param localizationArrayProvider provider for localized prompts
	 */
	public LookupTransactionProcess(String sessionIdentifier, DefaultProvider defaultProvider, ProcessTracker processTracker,
									AccessoryParameters accessoryParameters, AccessoryModule accessoryModule,
									TransactionLocalRegistrationService registrationService,
									TransactionProcessParameters transactionProcessParameters,
									TransactionProcessListener transactionProcessListener,
									TransactionProcessFactory processFactory,
									LocalizationArrayProvider localizationArrayProvider,
									PaymentAccessoryOperations paymentOperations,
                                    DelayConfig delayConfig) {

        this.delayConfig = delayConfig;
        this.paymentOperations = paymentOperations;
		this.sessionIdentifier = sessionIdentifier;
		this.defaultProvider = defaultProvider;
		// The event dispatcher comes from the provider's platform toolkit and is shared with the
		// state tracker built below.
		this.eventDispatcher = defaultProvider.getPlatformToolkit().getEventDispatcher();
		this.processTracker = processTracker;
		this.accessoryParameters = accessoryParameters;
		this.accessoryModule = accessoryModule;
		this.registrationService = registrationService;
		this.transactionProcessListener = transactionProcessListener;
		this.transactionProcessParameters = transactionProcessParameters;
		this.processFactory = processFactory;
		// the type is only known from the looked-up transaction
		this.transactionType = null;

		processNotifier = new TransactionProcessStateTracker("WrappingLookupTransactionProcess", this, eventDispatcher, transactionProcessListener, localizationArrayProvider);
		abortRequested.set(false);
		transactionListener = new EmptyTransactionListener();
	}

	@Override
	public void start() {
		// Listeners and the non-card counter are set up before connecting, so provider callbacks
		// cannot be missed; unregisterListeners undoes both.
		registerListeners();
		processNotifier.updateStateWithTypeAndDetails(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType);
		accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {

			public void setConnectedAccessory(Accessory accessory) {
				LookupTransactionProcess.this.accessory = accessory;
			}

			public void onConnectCompleted(AccessoryProcessDetails accessoryProcessDetails) {
				// Cleared so that a later requestAbort does not try to abort a connection that has
				// already finished.
				LookupTransactionProcess.this.accessoryProcess = null;

				switch ((AccessoryProcessDetailsState) accessoryProcessDetails.getState()) {
					case COMPLETED:
						onAccessoryCompleted();
						break;
					case ABORTED:
						// A connection aborted at the request of requestAbort becomes a merchant
						// abort; a failed connection becomes an accessory-error abort that carries
						// the error.
						abortWithReason(AbortReason.MERCHANT_ABORTED, null);
						break;
					case FAILED:
						abortWithReason(AbortReason.ACCESSORY_ERROR, accessoryProcessDetails.getError());
						break;
					default:
						break;
				}
			}

			@Override
			public void onCompleted(Object process, Object connectedAccessory, Object details) {
				onConnectCompleted((AccessoryProcessDetails) details);
			}

			@Override
			public void onStatusChanged(Object process, Object connectedAccessory, Object details) {
				// Keeps the latest accessory reported while connecting, which the amount step and
				// the abort prompt cast to PaymentAccessory.
				setConnectedAccessory((Accessory) connectedAccessory);
			}
		});
	}

	@Override
	public void continueWithCustomerSignatureSkipped() {
		if (delegateProcess != null) {
			delegateProcess.continueWithCustomerSignatureSkipped();
		}
	}

	@Override
	public void continueWithCustomerSignatureOnReceipt() {
		if (delegateProcess != null)
			delegateProcess.continueWithCustomerSignatureOnReceipt();
	}

	@Override
	public void continueWithCustomerSignature(byte[] signature, boolean signatureOnReceipt) {
		if (delegateProcess != null)
			delegateProcess.continueWithCustomerSignature(signature, signatureOnReceipt);
	}

	@Override
	public void continueWithCustomerIdentityVerified(boolean customerIdentityVerified) {
		if (delegateProcess != null)
			delegateProcess.continueWithCustomerIdentityVerified(customerIdentityVerified);
	}

	@Override
	public void continueCheckingSavingsSelectionWithSavings() {
		if (delegateProcess != null)
			delegateProcess.continueCheckingSavingsSelectionWithSavings();
	}

	@Override
	public void continueCheckingSavingsSelectionWithChecking() {
		if (delegateProcess != null)
			delegateProcess.continueCheckingSavingsSelectionWithChecking();
	}

	@Override
	public void continueLanguageSelectionWith(Locale language) {
		if (delegateProcess != null)
			delegateProcess.continueLanguageSelectionWith(language);
	}

	@Override
	public void continueWithSelectedApplication(ApplicationInformation applicationInformation) {
		if (delegateProcess != null)
			delegateProcess.continueWithSelectedApplication(applicationInformation);
	}

	@Override
	public void continueCreditDebitSelectionWithCredit() {
		if (delegateProcess != null)
			delegateProcess.continueCreditDebitSelectionWithCredit();
	}

	@Override
	public void continueCreditDebitSelectionWithDebit() {
		if (delegateProcess != null)
			delegateProcess.continueCreditDebitSelectionWithDebit();
	}

	@Override
	public void continueDccSelectionWithOriginalAmount() {
		if (delegateProcess != null)
			delegateProcess.continueDccSelectionWithOriginalAmount();
	}

	@Override
	public void continueDccSelectionWithConvertedAmount() {
		if (delegateProcess != null)
			delegateProcess.continueDccSelectionWithConvertedAmount();
	}

	public Transaction getTransaction() {
		/*
		 * Transaction is finalized in the process. While the lookup is still running the finalized
		 * transaction is not available.
		 */
		return TransactionConverterKt.toTransaction(transaction);
	}

	@Override
	public Accessory getAccessory() {
		if (delegateProcess != null)
			return delegateProcess.getAccessory();
		return null;
	}

	@Override
	public TransactionProcessDetails getDetails() {
		if (delegateProcess != null)
			return delegateProcess.getDetails();
		return null;
	}

	@Override
	public boolean canBeAborted() {
		// Before the delegate exists the lookup can always be aborted.
		if (delegateProcess == null)
			return true;
		return delegateProcess.canBeAborted();
	}

	@Override
	public boolean requestAbort() {
		if (!abortRequested.get() && accessoryProcess != null){
			accessoryProcess.requestAbort();
		} else if (!abortRequested.get() && delegateProcess != null) {
			return delegateProcess.requestAbort();
		}
		abortRequested.set(true);
		return abortRequested.get();
	}

	@Override
	public void removeTransactionProcessListener() {
		if (delegateProcess != null)
			delegateProcess.removeTransactionProcessListener();
	}

	@Override
	public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener) {
		if (delegateProcess != null)
			delegateProcess.setTransactionProcessListener(transactionProcessListener);
	}

	@Override
	public void continueAcceptingSurcharge() {
		if (delegateProcess != null)
			delegateProcess.continueAcceptingSurcharge();
	}

	/**
	 * The aborting guard makes repeat calls do nothing until resetFlags clears it. The provider's
	 * abort result then comes back through abortListener.
	 */
	private void abortWithReason(AbortReason reason, MposError error) {
		if (aborting.get()) {
			return;
		}
		aborting.set(true);


		// An accessory error is reported as an error state, which makes abortListener simply
		// finish. With a null error nothing is reported here. Other reasons show the centered
		// aborting prompt under PROCESSING_COMPLETED.
		if (reason == AbortReason.ACCESSORY_ERROR) {
			if (error != null) {
				processNotifier.updateWithError(error, false, transactionType);
			}
		} else {
			LocalizationPromptParameters localizationPromptParameters = new LocalizationPromptParameters.Builder(LocalizationPrompt.TRANSACTION_ABORTING).build();
			String[] localizationArray = LocalizationServer.getInstance().getCenteredLocalizationArray(localizationPromptParameters);
			processNotifier.updateStateWithInformation(
					TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED,
					LocalizationStrings.trimAll(localizationArray));
		}

		defaultProvider.abortTransaction(sessionIdentifier, reason);
	}

	private void failWithError(MposError error) {
		// Reports the error without a transaction type and then finishes through resetFlags.
		processNotifier.updateWithError(error, false, transactionType);
		resetFlags();
	}

	private void onAborted() {
		notifyState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
	}

	/**
	 * Each state reported here is final, so resetFlags follows at once.
	 */
	private void notifyState(TransactionProcessDetailsState detailsState, TransactionProcessDetailsStateDetails detailsStateDetails) {
		processNotifier.updateStateWithTypeAndDetails(detailsState, detailsStateDetails, transactionType);
		resetFlags();
	}

	/**
	 * The order matters: both flags are cleared, then the listeners are removed and the counter
	 * decremented, and only then is completion fired.
	 */
	private void resetFlags() {
		aborting.set(false);
		abortRequested.set(false);
		unregisterListeners();
		processNotifier.notifyCompleted();
	}

	private void onAccessoryCompleted() {
		// A pending abort is checked before the lookup begins, so no lookup request is sent after
		// a merchant abort.
		if (abortRequested.get()) {
			abortWithReason(AbortReason.MERCHANT_ABORTED, null);
			return;
		}

		processNotifier.updateStateWithTypeAndDetails(TransactionProcessDetailsState.INITIALIZING_TRANSACTION, TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING, transactionType);

		startLookupPayment();
	}

	private void registerListeners() {
		// Each increment here is balanced by the decrement in unregisterListeners.
		processTracker.incrementNonCardProcessOngoing();
		defaultProvider.addTransactionLookupWithSessionIdentifierListener(lookupListener);
		defaultProvider.addTransactionVoidingListener(abortListener);
        defaultProvider.addTransactionListener(transactionListener);
	}

	private void unregisterListeners() {
        defaultProvider.removeTransactionListener(transactionListener);
        defaultProvider.removeTransactionVoidingListener(abortListener);
		defaultProvider.removeTransactionLookupWithSessionIdentifierListener(lookupListener);
		processTracker.decrementNonCardProcessOngoing();
	}

	/**
	 * Expects the connected accessory to be a payment accessory. Both outcomes end in ABORTED:
	 * success through onAbortPromptDone, failure through onAborted.
	 */
	private void promptAbortWithAccessory() {
        // the transaction might still be null, so fall back to the declared type
        TransactionType useTransactionType = transaction != null ? transaction.getType() : transactionType;
        paymentOperations.runWithTransaction((PaymentAccessory) accessory,
                transaction,
                useTransactionType,
                (target, prompt) -> onAbortPromptDone(useTransactionType),
                (target, error) -> onAbortAfterError());
	}

	/**
	 * A keep-alive accessory stays connected and the process finishes now. Otherwise the finish
	 * waits for the delayed disconnect to complete.
	 */
	private void onAbortPromptDone(TransactionType transactionType) {
		processNotifier.updateStateWithTypeAndDetails(TransactionProcessDetailsState.ABORTED,
													  TransactionProcessDetailsStateDetails.ABORTED,
													  transactionType);
		if (!accessoryParameters.isKeepAlive()) {
			scheduleAccessoryDisconnect(null);
		} else {
			resetFlags();
		}
	}

	private void onAbortAfterError() {
		onAborted();
	}

    /**
     * On the first pass the transaction has not been looked up yet, so the amount and currency are
     * null. If the accessory step succeeds the lookup is sent; if it fails the process aborts with
     * an accessory error.
     */
    private void startLookupPayment() {
        paymentOperations.runWithAmount((PaymentAccessory) accessory,
                transaction == null ? null : transaction.getAmount(),
                transaction == null ? null : transaction.getCurrency(),
                (target, prompt) -> lookupTransaction(),
                (target, error) -> onPaymentError(error));
    }

    private void lookupTransaction() {
        defaultProvider.lookupTransactionWithSessionIdentifier(sessionIdentifier);
    }

	private void onPaymentError(MposError error) {
		abortWithReason(AbortReason.ACCESSORY_ERROR, error);
	}

	private void scheduleAccessoryDisconnect(MposError error) {
		// The delay lets the accessory show its last prompt before disconnecting. continueWith
		// runs whatever the outcome of the delay task.
		Task.delay(delayConfig.getDeviceDisconnectDelay())
				.continueWith(task -> {
					disconnectAccessory();
					return null;
				});
	}

	/**
	 * A completed disconnect and a failed one both finish through resetFlags, so a disconnect
	 * failure is only logged and does not block completion. An aborted disconnect reports ABORTED
	 * first.
	 */
	private void disconnectAccessory() {
		accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
			public void onDisconnectCompleted(AccessoryProcessDetails details) {
				if (details.getError() != null) {
					Log.i("WrappingLookupTransactionProcess", "accessory disconnect failure: "+details.getError());
				} else {
					Log.i("WrappingLookupTransactionProcess", "accessory disconnect success");
				}
				switch ((AccessoryProcessDetailsState) details.getState()) {
					case COMPLETED:
					case FAILED:
						LookupTransactionProcess.this.resetFlags();
						break;
					case ABORTED:
						LookupTransactionProcess.this.onAborted();
						break;
					default:
						break;
				}
			}

			@Override
			public void onCompleted(Object process, Object disconnectedAccessory, Object details) {
				onDisconnectCompleted((AccessoryProcessDetails) details);
			}

			@Override
			public void onStatusChanged(Object process, Object disconnectedAccessory, Object details) {
			}
		});
	}

    /**
     * The factory chooses the process for the looked-up transaction and passes on the same
     * parameters and listener, so the delegate reports to the caller's listener from this point.
     */
    private void startDelegateProcess() {
		delegateProcess = processFactory.createProcessForTransaction(transaction,
                accessoryParameters, accessoryModule, defaultProvider, processTracker, registrationService, transactionProcessListener, transactionProcessParameters);
		delegateProcess.start();
	}

    /**
     * Accessory-side steps passed in from outside; each reports through a success or a failure
     * listener. runWithTransaction serves the abort prompt, and runWithAmount serves the step
     * before the lookup.
     */
    public interface PaymentAccessoryOperations {
        void runWithTransaction(PaymentAccessory accessory,
                                BaseTransaction transaction,
                                TransactionType operationTransactionType,
                                GenericOperationSuccessListener<Accessory, LocalizationPrompt> successListener,
                                GenericOperationFailureListener<Accessory> failureListener);

        void runWithAmount(PaymentAccessory accessory,
                           BigDecimal amount,
                           Currency currency,
                           GenericOperationSuccessListener<Accessory, LocalizationPrompt> successListener,
                           GenericOperationFailureListener<Accessory> failureListener);
    }
}
