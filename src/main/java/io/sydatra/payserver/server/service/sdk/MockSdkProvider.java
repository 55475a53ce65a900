/*
 * Implements SdkProvider without touching a real payment SDK: each call stores its arguments in a
 * MockSdkProviderValueHolder that callers read back through getValueHolder, then answers the
 * listener with a canned result. The flags errorMode, askForSignature and scanHappened choose
 * which result is sent, and errorMode is checked first wherever it is read. Most listeners are
 * called on the caller's thread before the method returns. Successful transactions and amendments
 * are instead completed on one background thread after EXECUTE_DURATION milliseconds. hardReset
 * clears the error and signature flags and the recorded values.
 */
package io.sydatra.payserver.server.service.sdk;

import com.google.common.base.Strings;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanState;
import io.mpos.transactionprovider.BarcodeScanStateDetails;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.offline.SubmittedTransaction;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.server.service.operation.scan.SdkScanProcess;
import io.sydatra.payserver.server.service.operation.transaction.SdkTransactionProcess;
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessScanListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GetTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.QueryTransactionsListener;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Mock implementation of {@link SdkProvider}
 */
public class MockSdkProvider implements SdkProvider {

	/**
	 * Sleep time of each queued ExecuteTransactionExecutor before its listener is called; because
	 * the executor has one thread, two transactions submitted together complete about 500 ms and
	 * 1000 ms after submission.
	 */
	public final static int EXECUTE_DURATION = 500; // duration for transactions in ms
	public final static int SCAN_DURATION = 500; // duration for a barcode scan in ms

	/**
	 * One instance is created per provider and returned as is by getSdkAccessoryModuleProvider;
	 * hardReset does not replace it.
	 */
	private SdkAccessoryModuleProvider sdkAccessoryModuleProvider = new MockSdkAccessoryModuleProvider();

	/**
	 * Read by every listener-driven method here; in error mode the listener is called at once with
	 * an error and no background task is queued.
	 */
	private boolean errorMode = false; // if set to true calls will result in error

	/**
	 * Read only by the two executeTransaction overloads that take an ExecuteTransactionListener;
	 * the other overloads and amendTransaction ignore it.
	 */
	private boolean askForSignature = false;

	private boolean scanHappened = false; // if set to true, a scan reports a status change instead of completing

	/**
	 * A single worker thread runs queued transaction tasks one at a time in submission order, so
	 * listener callbacks for successful transactions arrive on this thread and not on the caller's
	 * thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private boolean isExecuting = false;

	private boolean isAskingForSignature = false;

	/**
	 * hardReset swaps in a fresh holder, so a holder fetched earlier through getValueHolder keeps
	 * the old values and no longer sees new calls.
	 */
	private MockSdkProviderValueHolder valueHolder = new MockSdkProviderValueHolder();

	@Override
	public void initWithCredentials(ProviderMode providerMode, MerchantCredentials merchantCredentials)
			throws MposRuntimeException {
		// providerMode is tested first, so a null mode throws even when the credentials are null;
		// otherwise both identifier and secret must be non-empty, checked with Guava's
		// Strings.isNullOrEmpty.
		if (providerMode == null || Strings.isNullOrEmpty(merchantCredentials.getMerchantIdentifier()) ||
				Strings.isNullOrEmpty(merchantCredentials.getMerchantSecret())) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		} else {
			// Values are stored only after all checks pass, so a rejected call leaves earlier
			// login values untouched.
			valueHolder.setLoginProviderMode(providerMode);
			valueHolder.setLoginMerchantIdentifier(merchantCredentials.getMerchantIdentifier());
			valueHolder.setLoginMerchantSecret(merchantCredentials.getMerchantSecret());
		}
	}

	@Override
	public boolean isInitialized() {
		// Reports initialised once a provider mode has been stored, which only a successful
		// initWithCredentials does in this class.
		return valueHolder.getLoginProviderMode() != null;
	}

	@Override
	public void getTransaction(String transactionIdentifier, TransactionMode transactionMode,
							   GetTransactionListener listener) {
		// Only null is rejected; an empty identifier is accepted and recorded.
		if (transactionIdentifier == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		}

		valueHolder.setGetTransactionIdentifier(transactionIdentifier);
		valueHolder.setTransactionMode(transactionMode);

		// The listener is called synchronously and always gets a null transaction, whether or not
		// an error is reported.
		if (errorMode) {
			listener.onCompleted(transactionIdentifier, null,
								 new DefaultMposError(ErrorType.SERVER_ERROR));
		} else {
			listener.onCompleted(transactionIdentifier, null, null);
		}
	}

	@Override
	public void queryTransactions(FilterParameters filterParameters, Boolean includeReceipts, Integer offset,
								  Integer limit, TransactionMode transactionMode,
								  QueryTransactionsListener listener) {
		// No argument is checked; nulls are stored as given, and success returns an empty list
		// rather than null.
		valueHolder.setQueryFilterParameters(filterParameters);
		valueHolder.setQueryIncludeReceipts(includeReceipts);
		valueHolder.setQueryOffset(offset);
		valueHolder.setQueryLimit(limit);
		valueHolder.setTransactionMode(transactionMode);

		if (errorMode) {
			listener.onCompleted(null, new DefaultMposError(ErrorType.SERVER_ERROR));
		} else {
			listener.onCompleted(Collections.emptyList(), null);
		}
	}

	@Override
	public SdkTransactionProcess executeTransaction(String sessionIdentifier,
													AccessoryParameters accessoryParameters,
													TransactionProcessParameters transactionProcessParameters,
													ExecuteTransactionListener executeTransactionListener)
			throws MposRuntimeException {
		// Null or empty session identifiers throw before anything is recorded.
		if (sessionIdentifier == null || sessionIdentifier.isEmpty()) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		}

		valueHolder.setExecuteAccessoryParameters(accessoryParameters);
		valueHolder.setExecuteSessionIdentifier(sessionIdentifier);
		valueHolder.setExecuteTransactionProcessParameters(transactionProcessParameters);

		// Error and signature branches call the listener before this method returns; only the last
		// branch completes later on the executor.
		if (errorMode) {
			executeTransactionListener.onCompleted(null, new ErrorTransactionProcessDetails());
		} else if (askForSignature) {
			// Only the signature request is sent; no completion follows from this call, and
			// isExecuting is not set.
			executeTransactionListener.onCustomerSignatureRequired();
		} else {
			// The given parameters are ignored for the result: every success yields a CHARGE of 10
			// EUR marked APPROVED.
			DefaultTransaction transaction = new DefaultTransaction(BigDecimal.TEN, Currency.EUR, TransactionType.CHARGE);
			transaction.setStatus(TransactionStatus.APPROVED);
			isExecuting = true;
			executor.submit(new ExecuteTransactionExecutor(transaction, executeTransactionListener));
		}

		// A new do-nothing process is returned on every branch, including error mode, so callers
		// cannot tell the outcome from the return value.
		return new SdkTransactionProcess(new DefaultTransactionProcess());
	}

	@Override
	public SdkTransactionProcess executeTransaction(TransactionParameters transactionParameters,
													AccountParameters accountParameters,
													GeneralProcessTransactionListener
															generalProcessTransactionListener) {
		// Amount and currency must be present even though the success branch below does not use
		// them.
		if (accountParameters == null || transactionParameters == null ||
				transactionParameters.getAmount() == null || transactionParameters.getCurrency() == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		}

		valueHolder.setExecuteTransactionParameters(transactionParameters);
		valueHolder.setExecuteAccountParameters(accountParameters);

		// This overload has no signature branch; askForSignature is ignored.
		if (errorMode) {
			generalProcessTransactionListener.onCompleted(null, new ErrorTransactionProcessDetails());
		} else {
			// As with the session overload, success always reports a fixed 10 EUR CHARGE
			// regardless of the supplied amount and currency.
			DefaultTransaction transaction = new DefaultTransaction(BigDecimal.TEN, Currency.EUR, TransactionType.CHARGE);
			transaction.setStatus(TransactionStatus.APPROVED);
			isExecuting = true;
			executor.submit(new ExecuteTransactionExecutor(transaction, generalProcessTransactionListener));
		}

		return new SdkTransactionProcess(new DefaultTransactionProcess());
	}

	@Override
	public SdkTransactionProcess executeTransaction(String sessionIdentifier,
													AccountParameters accountParameters,
													GeneralProcessTransactionListener
															generalProcessTransactionListener) {
		// Same identifier rule as the first overload; the account parameters may be null.
		if (sessionIdentifier == null || sessionIdentifier.isEmpty()) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		}

		valueHolder.setExecuteSessionIdentifier(sessionIdentifier);
		valueHolder.setExecuteAccountParameters(accountParameters);

		if (errorMode) {
			generalProcessTransactionListener.onCompleted(null, new ErrorTransactionProcessDetails());
		} else {
			isExecuting = true;
			// A null transaction is queued, so the listener later receives null with details whose
			// state is APPROVED.
			executor.submit(new ExecuteTransactionExecutor(null, generalProcessTransactionListener));
		}

		return new SdkTransactionProcess(new DefaultTransactionProcess());
	}

	@Override
	public SdkTransactionProcess executeTransaction(TransactionMode transactionMode,
													TransactionParameters transactionParameters,
													AccessoryParameters accessoryParameters,
													TransactionProcessParameters transactionProcessParameters,
													ExecuteTransactionListener executeTransactionListener)
			throws MposRuntimeException {
		// Only the parameters object is required; a null amount, currency or type is passed
		// through to the transaction.
		if (transactionParameters == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		}

		valueHolder.setExecuteAccessoryParameters(accessoryParameters);
		valueHolder.setExecuteTransactionParameters(transactionParameters);
		valueHolder.setExecuteTransactionProcessParameters(transactionProcessParameters);
		valueHolder.setTransactionMode(transactionMode);

		if (errorMode) {
			executeTransactionListener.onCompleted(null, new ErrorTransactionProcessDetails());
		} else if (askForSignature) {
			executeTransactionListener.onCustomerSignatureRequired();
		} else {
			// Unlike the other overloads, the transaction mirrors the request, for example 25 USD
			// with mode OFFLINE becomes a 25 USD transaction with status ACCEPTED, while ONLINE or
			// null mode gives APPROVED.
			DefaultTransaction transaction = new DefaultTransaction(transactionParameters.getAmount(),
					transactionParameters.getCurrency(), transactionParameters.getType());
			transaction.setMode(transactionMode);
			if (TransactionMode.OFFLINE.equals(transactionMode)) {
				transaction.setStatus(TransactionStatus.ACCEPTED);
			} else {
				transaction.setStatus(TransactionStatus.APPROVED);
			}
			isExecuting = true;
			executor.submit(new ExecuteTransactionExecutor(transaction, executeTransactionListener));
		}

		return new SdkTransactionProcess(new DefaultTransactionProcess());
	}

	@Override
	public void amendTransaction(TransactionMode transactionMode,
								 TransactionParameters transactionParameters,
								 GeneralProcessTransactionListener
										 generalProcessTransactionListener) throws MposRuntimeException {
		// Both the parameters and the referenced transaction identifier are required; amount,
		// currency and type are not checked.
		if (transactionParameters == null || transactionParameters.getReferencedTransactionIdentifier() == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING);
		}

		valueHolder.setAmendTransactionParameters(transactionParameters);
		valueHolder.setTransactionMode(transactionMode);

		if (errorMode) {
			generalProcessTransactionListener.onCompleted(null, new ErrorTransactionProcessDetails());
		} else {
			// The amended transaction is built from the parameters but no mode is set on it, and
			// isExecuting is left unchanged.
			DefaultTransaction transaction = new DefaultTransaction(transactionParameters.getAmount(),
					transactionParameters.getCurrency(), transactionParameters.getType());
			transaction.setStatus(TransactionStatus.APPROVED);
			executor.submit(new ExecuteTransactionExecutor(transaction, generalProcessTransactionListener));
		}
	}

	@Override
	public SdkAccessoryModuleProvider getSdkAccessoryModuleProvider() {
		return sdkAccessoryModuleProvider;
	}

	@Override
	public void hardReset() {
		// scanHappened and isExecuting are not cleared here, and tasks already queued on the
		// executor still run and call their listeners.
		errorMode = false;
		askForSignature = false;
		isAskingForSignature = false;
		valueHolder = new MockSdkProviderValueHolder();
	}

	public void setErrorMode(boolean errorMode) {
		this.errorMode = errorMode;
	}

	public void askForSignature(boolean askForSignature) {
		this.askForSignature = askForSignature;
	}

	/**
	 * Marks a signature request as in progress and an execution as running; hardReset clears the
	 * signature flag but not isExecuting.
	 */
	public void setIsAskingForSignature() {
		this.isAskingForSignature = true;
		this.isExecuting = true;
	}

	public MockSdkProviderValueHolder getValueHolder() {
		return valueHolder;
	}

	/**
	 * Failure details used by every transaction error path: state and state details are null,
	 * information is empty, and each getError call builds a new SERVER_ERROR.
	 */
	class ErrorTransactionProcessDetails implements TransactionProcessDetails {

		@Override
		public TransactionProcessDetailsState getState() {
			return null;
		}

		@Override
		public TransactionProcessDetailsStateDetails getStateDetails() {
			return null;
		}

		@Override
		public String[] getInformation() {
			return new String[0];
		}

		@Override
		public MposError getError() {
			return new DefaultMposError(ErrorType.SERVER_ERROR);
		}

		/**
		 * A new TransactionInformation is returned on each call, always with the contactless
		 * indicator disabled.
		 */
		@Override
		public TransactionInformation getTransactionInformation() {
			return new TransactionInformation() {
				@Override
				public ContactlessIndicatorState getContactlessIndicatorState() {
					return ContactlessIndicatorState.DISABLED;
				}
			};
		}

		@Override
		public boolean isAbortable() {
			return false;
		}

	}

	/**
	 * Executes a transaction async and calls the given listener when the transaction finishes.
	 */
	private class ExecuteTransactionExecutor implements Runnable {

		/**
		 * May be null when queued by the session-and-account overload; the details built in run
		 * treat null like an ONLINE transaction.
		 */
		private Transaction transaction;

		private GeneralProcessTransactionListener listener;

		public ExecuteTransactionExecutor(Transaction transaction, GeneralProcessTransactionListener listener) {
			this.transaction = transaction;
			this.listener = listener;
		}

		@Override
		public void run() {
			// After the delay the task builds the success details, clears isExecuting and then
			// notifies the listener, so the listener already sees the flag cleared.
			try {
				// to simulate a transaction
				TimeUnit.MILLISECONDS.sleep(EXECUTE_DURATION);

				TransactionProcessDetails processDetails = new TransactionProcessDetails() {

					@Override
					public TransactionProcessDetailsState getState() {
						// Decision table shared by the three getters below: null or ONLINE gives
						// APPROVED, OFFLINE gives ACCEPTED, any other mode also gives APPROVED.
						if (transaction != null && !transaction.getMode().equals(TransactionMode.ONLINE)) {
							if (TransactionMode.OFFLINE.equals(transaction.getMode())) {
								return TransactionProcessDetailsState.ACCEPTED;
							}
							return TransactionProcessDetailsState.APPROVED;
						} else {
							return TransactionProcessDetailsState.APPROVED;
						}
					}

					@Override
					public TransactionProcessDetailsStateDetails getStateDetails() {
						if (transaction != null && !transaction.getMode().equals(TransactionMode.ONLINE)) {
							if (TransactionMode.OFFLINE.equals(transaction.getMode())) {
								return TransactionProcessDetailsStateDetails.ACCEPTED;
							}
							return TransactionProcessDetailsStateDetails.APPROVED;
						} else {
							return TransactionProcessDetailsStateDetails.APPROVED;
						}
					}

					@Override
					public String[] getInformation() {
						// The first entry is always empty and the second names the outcome, e.g.
						// an OFFLINE transaction yields {"", "Accepted"}.
						if (transaction != null && !transaction.getMode().equals(TransactionMode.ONLINE)) {
							if (TransactionMode.OFFLINE.equals(transaction.getMode())) {
								return new String[]{"", "Accepted"};
							}
							return new String[]{"", "Approved"};
						} else {
							return new String[]{"", "Approved"};
						}
					}

					@Override
					public MposError getError() {
						return null;
					}

					@Override
					public TransactionInformation getTransactionInformation() {
						return new TransactionInformation() {
							@Override
							public ContactlessIndicatorState getContactlessIndicatorState() {
								return ContactlessIndicatorState.DISABLED;
							}
						};
					}

					@Override
					public boolean isAbortable() {
						return false;
					}
				};
				isExecuting = false;
				listener.onCompleted(transaction, processDetails);
			} catch (InterruptedException e) {
				isExecuting = false;
			}
		}
	}

	@Override
	public void synchronizeConfiguration(
			SynchronizeConfigurationProcessListener synchronizeConfigurationProcessListener) {
		// Answered synchronously; on success the details are a lambda that reports the offline
		// module as ENABLED.
		if (errorMode) {
			synchronizeConfigurationProcessListener.onCompleted(null,
																new DefaultMposError(ErrorType.SERVER_ERROR));
		} else {
			synchronizeConfigurationProcessListener.onCompleted(() ->
																		OfflineModuleStatus.ENABLED, null);
		}
	}

	@Override
	public void deleteConfiguration(
			DeleteStoredConfigurationsListener deleteStoredConfigurationsListener) {
		if (errorMode) {
			// Error mode reports SDK_CONFIGURATION_MISSING here, unlike the SERVER_ERROR used by
			// most other methods.
			deleteStoredConfigurationsListener.onCompleted(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING));
		} else {
			deleteStoredConfigurationsListener.onCompleted(null);
		}
	}

	@Override
	public void deleteStoredTransactions(
			DeleteStoredTransactionsListener deleteStoredTransactionsListener) {
		if (errorMode) {
			// Error mode reports PARAMETER_INVALID for this operation.
			deleteStoredTransactionsListener.onCompleted(new DefaultMposError(ErrorType.PARAMETER_INVALID));
		} else {
			deleteStoredTransactionsListener.onCompleted(null);
		}
	}

	@Override
	public void submitTransactionsBatch(
			SubmitTransactionsBatchProcessListener submitTransactionsBatchProcessListener) {
		if (errorMode) {
			// Both detail objects are fields declared further down; field initialisers run when
			// the provider is constructed, so they are set before any method can use them.
			submitTransactionsBatchProcessListener.onCompleted(errorSubmitTransactionsBatchProcessDetails);
		} else {
			submitTransactionsBatchProcessListener.onCompleted(submitTransactionsBatchProcessDetails);
		}
	}

	@Override
	public SdkScanProcess startScan(AccessoryParameters accessoryParameters,
									StartScanParameters startScanParameters,
									GeneralProcessScanListener generalProcessScanListener) {
		// Arguments are recorded before the branch, so they are stored even in error mode.
		valueHolder.setScannerAccessoryParameters(accessoryParameters);
		valueHolder.setStartScanParameters(startScanParameters);
		if (errorMode) {
			// In error mode a throwaway process with no accessory and no barcode is passed, and
			// its getDetails returns the same error details sent alongside it.
			generalProcessScanListener.onCompleted(new BarcodeScanProcess() {
				@Override
				public Accessory getAccessory() {
					return null;
				}

				@Override
				public BarcodeDetails getBarcodeDetails() {
					return null;
				}

				@Override
				public boolean requestAbort() {
					return false;
				}

				@Override
				public boolean canBeAborted() {
					return false;
				}

				@Override
				public BarcodeScanProcessDetails getDetails() {
					return errorBarcodeScanProcessDetails;
				}
			}, errorBarcodeScanProcessDetails);
		} else if (scanHappened) {
			// When scanHappened is set, only a status change is reported, carrying the shared
			// process with barcode details, and no completion follows from this call.
			generalProcessScanListener.onStatusChanged(barcodeScanProcess, barcodeScanProcessDetails);
		} else {
			// The normal completion passes a new process whose barcode details are null, not the
			// shared process holding the sample barcode.
			generalProcessScanListener.onCompleted(new DefaultBarcodeScanProcess(null), barcodeScanProcessDetails);
		}
		// Every branch returns a wrapper around the shared barcodeScanProcess, which is not the
		// process given to the listener on the completion branches.
		return new SdkScanProcess(barcodeScanProcess);
	}

	public void setScanHappened(boolean hasHappened) {
		this.scanHappened = hasHappened;
	}

	/**
	 * One barcode and one process per provider, shared by every startScan call on it.
	 */
	private BarcodeDetails barcodeDetails = new BarcodeDetails("barcode");
	private BarcodeScanProcess barcodeScanProcess = new DefaultBarcodeScanProcess(barcodeDetails);
	/**
	 * Success details: no error, empty information, and null state and state details.
	 */
	private BarcodeScanProcessDetails barcodeScanProcessDetails = new BarcodeScanProcessDetails() {
		@Override
		public MposError getError() {
			return null;
		}

		@Override
		public String[] getInformation() {
			return new String[0];
		}

		@Override
		public BarcodeScanState getState() {
			return null;
		}

		@Override
		public BarcodeScanStateDetails getStateDetails() {
			return null;
		}
	};
	/**
	 * Failure details: each getError call builds a new error with source ACCESSORY, type
	 * ACCESSORY_ERROR, info and developer info "Accessory error", and flagged as an SDK error.
	 */
	private BarcodeScanProcessDetails errorBarcodeScanProcessDetails =  new BarcodeScanProcessDetails() {
		@Override
		public MposError getError() {
			return new MposError() {
				@Override
				public ErrorSource getErrorSource() {
					return ErrorSource.ACCESSORY;
				}

				@Override
				public ErrorType getErrorType() {
					return ErrorType.ACCESSORY_ERROR;
				}

				@Override
				public String getInfo() {
					return "Accessory error";
				}

				@Override
				public String getDeveloperInfo() {
					return "Accessory error";
				}

				@Override
				public Exception getException() {
					return null;
				}

				@Override
				public boolean isSdkError() {
					return true;
				}
			};
		}

		@Override
		public String[] getInformation() {
			return new String[0];
		}

		@Override
		public BarcodeScanState getState() {
			return null;
		}

		@Override
		public BarcodeScanStateDetails getStateDetails() {
			return null;
		}
	};
	/**
	 * Success batch result: the full list is empty, while the successful, failed and
	 * pending-review lists are null rather than empty.
	 */
	private SubmitTransactionsBatchProcessDetails submitTransactionsBatchProcessDetails = new SubmitTransactionsBatchProcessDetails() {
		@Override
		public List<SubmittedTransaction> getAllTransactions() {
			return Arrays.asList(new SubmittedTransaction[0]);
		}

		@Override
		public List<SubmittedTransaction> getSuccessfulTransactions() {
			return null;
		}

		@Override
		public List<SubmittedTransaction> getFailedTransactions() {
			return null;
		}

		@Override
		public List<SubmittedTransaction> getTransactionsPendingManualReview() {
			return null;
		}

		@Override
		public MposError getError() {
			return null;
		}
	};
	/**
	 * Same lists as the success result, but getError returns a new SERVER_ERROR on each call.
	 */
	private SubmitTransactionsBatchProcessDetails errorSubmitTransactionsBatchProcessDetails = new SubmitTransactionsBatchProcessDetails() {
		@Override
		public List<SubmittedTransaction> getAllTransactions() {
			return Arrays.asList(new SubmittedTransaction[0]);
		}

		@Override
		public List<SubmittedTransaction> getSuccessfulTransactions() {
			return null;
		}

		@Override
		public List<SubmittedTransaction> getFailedTransactions() {
			return null;
		}

		@Override
		public List<SubmittedTransaction> getTransactionsPendingManualReview() {
			return null;
		}

		@Override
		public MposError getError() {
			return new DefaultMposError(ErrorType.SERVER_ERROR);
		}
	};

	/**
	 * Process returned by all executeTransaction overloads: every getter returns null or false and
	 * every continue, listener and abort method does nothing, so continuing a signature request
	 * through it has no effect on any listener.
	 */
	private class DefaultTransactionProcess implements TransactionProcess {

		@Override
		public Transaction getTransaction() {
			return null;
		}

		@Override
		public Accessory getAccessory() {
			return null;
		}

		@Override
		public TransactionProcessDetails getDetails() {
			return null;
		}

		@Override
		public boolean canBeAborted() {
			return false;
		}

		@Override
		public boolean requestAbort() {
			return false;
		}

		@Override
		public void continueWithCustomerSignatureOnReceipt() {

		}

		@Override
		public void continueWithCustomerSignature(byte[] signatureDataKey, boolean printOnReceipt) {

		}

		@Override
		public void continueWithCustomerIdentityVerified(boolean customerIdentityVerified) {

		}

		@Override
		public void removeTransactionProcessListener() {

		}

		@Override
		public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener) {

		}

		@Override
		public void continueWithSelectedApplication(ApplicationInformation applicationInformation) {

		}

		@Override
		public void continueCreditDebitSelectionWithCredit() {

		}

		@Override
		public void continueCreditDebitSelectionWithDebit() {

		}

		@Override
		public void continueDccSelectionWithOriginalAmount() {

		}

		@Override
		public void continueDccSelectionWithConvertedAmount() {

		}

		@Override
		public void continueCheckingSavingsSelectionWithChecking() {

		}

		@Override
		public void continueCheckingSavingsSelectionWithSavings() {

		}

		@Override
		public void continueLanguageSelectionWith(Locale locale) {

		}
	}

	/**
	 * Holds whatever barcode details it is built with, possibly null, while getDetails always
	 * returns the provider's shared success details.
	 */
	private class DefaultBarcodeScanProcess implements BarcodeScanProcess {

		private BarcodeDetails barcodeDetails;

		public DefaultBarcodeScanProcess (BarcodeDetails aBarcodeDetails) {
			this.barcodeDetails = aBarcodeDetails;
		}

		public void setBarcodeDetails(BarcodeDetails barcodeDetails) {
			this.barcodeDetails = barcodeDetails;
		}

		@Override
		public Accessory getAccessory() {
			return null;
		}

		@Override
		public BarcodeDetails getBarcodeDetails() {
			return this.barcodeDetails;
		}

		@Override
		public boolean requestAbort() {
			return false;
		}

		@Override
		public boolean canBeAborted() {
			return false;
		}

		@Override
		public BarcodeScanProcessDetails getDetails() {
			return barcodeScanProcessDetails;
		}
	}
}
