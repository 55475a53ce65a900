/*
 * Runs one card-present payment from connecting the reader to reporting the result. start connects
 * through the accessory module, and on success a ProcessStepSequence runs the configured
 * preparation steps. The transaction is then reused, looked up by session identifier or registered
 * with the provider, the reader is updated, and the provider starts the transaction. Provider
 * callbacks for state changes, display updates and required actions are turned into updates on the
 * TransactionProcessStateTracker, which reports to the process listener. Abort requests are routed
 * by the current phase, and the flow ends in disconnectAccessory or finishProcess, which removes
 * the provider listeners registered in the constructor.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DefaultDisplayUpdateSupportFactory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.BaseTransactionProcessListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.LanguageSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.SurchargeSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves both as the handle given to the integrator (start, abort, continueWith calls) and as the
 * listener the provider calls back, so most public methods below are entry points from one side or
 * the other.
 */
public class CardPresentTransactionProcess
    implements AccessoryComponentListener,
        ProviderComponentListener,
        TransactionListener,
        TransactionLookupWithSessionIdentifierListener,
        TransactionRegisterListener,
        StartableTransactionProcess {

  /**
   * Supplies the delay applied before disconnecting a reader that is not an embedded one.
   */
  final private DelayConfig delayConfig;
  protected BaseTransaction transaction;
  protected Accessory accessory;
  protected DefaultProvider provider;
  protected AccessoryParameters accessoryParameters;
  protected TransactionProcessParameters processParameters;
  protected TransactionProcessListener processListener;
  /**
   * Holds the process state and details reported to the listener; finishProcess reads its error
   * flag to decide whether to rewrite the final messages.
   */
  protected TransactionProcessStateTracker detailsReporter;

  /**
   * When no transaction was passed in, a non-null value makes the process look the transaction up
   * instead of registering a new one; lookup callbacks for other identifiers are ignored, and the
   * abort callback uses it to abort on the provider side.
   */
  protected String sessionIdentifier;
  protected TransactionParameters transactionParameters;
  protected final Profiler profiler;

  protected EventDispatcher eventDispatcher;
  private AbortTransactionListener abortListener;
  /**
   * Follows the transaction state in updateAbortable and is cleared when PIN entry is shown;
   * requestAbort refuses while it is false.
   */
  private boolean abortable = true;
  /**
   * Set once by requestAbort and checked again at startPreparation, resolveTransaction,
   * updateAccessory and registration success, so an abort requested while an asynchronous step
   * runs takes effect at the next checkpoint.
   */
  private boolean abortRequested = false;
  /**
   * Makes abortProcess act at most once, even when several checkpoints see abortRequested.
   */
  private boolean abortDone = false;
  /**
   * Set before the delayed disconnect is scheduled, so later calls to disconnectAccessory return
   * without scheduling a second one.
   */
  private boolean disconnectStarted = false;
  /**
   * Kept so requestAbort can cancel the sequence while the state is PREPARING.
   */
  private ProcessStepSequence preparationProcess;
  private DefaultAccessoryModule accessoryModule;
  private DefaultAccessibilityModule accessibilityModule;
  private ProcessTracker processTracker;
  /**
   * The connect and update processes are kept so requestAbort can forward the abort to whichever
   * of them is running.
   */
  private AccessoryProcess connectProcess;
  private AccessoryProcess updateProcess;
  private TransactionMode transactionMode = TransactionMode.ONLINE;
  /**
   * Cleared by startTransaction; the abort success and failure callbacks disconnect only while it
   * is still true, because once started the outcome callbacks (approved, declined, aborted,
   * failure) handle the disconnect.
   */
  private boolean notYetStarted = true;
  /**
   * Taken from the tipping preparation step and attached only to a newly registered transaction,
   * not to one passed in or looked up; stays null when no tipping step is configured.
   */
  private TippingParameters tippingParameters;

  public CardPresentTransactionProcess(
          Provider provider,
          TransactionMode transactionMode,
          AccessoryModule accessoryModule,
          DefaultAccessibilityModule accessibilityModule,
          ProcessTracker tracker,
          TransactionParameters transactionParameters,
          AccessoryParameters accessoryParameters,
          TransactionProcessParameters processParameters,
          TransactionProcessListener listener,
          String sessionIdentifier,
          BaseTransaction transaction,
          DelayConfig delayConfig,
          Profiler profiler) {
    this.profiler = profiler;
    this.delayConfig = delayConfig;
    this.transactionMode = transactionMode;
    // The module must be a DefaultAccessoryModule; any other implementation makes this cast throw
    // ClassCastException.
    this.accessoryModule = (DefaultAccessoryModule) accessoryModule;
    this.accessibilityModule = accessibilityModule;
    this.processTracker = tracker;
    this.processListener = listener;
    this.sessionIdentifier = sessionIdentifier;

    // A null transaction leaves the field null, which later makes resolveTransaction look the
    // transaction up or register it.
    if (transaction != null) {
      this.transaction = transaction;
    }

    if (processParameters != null) {
      this.processParameters = processParameters;
    } else {
      // Substitutes default parameters so later calls to getSteps never run on a null parameters
      // object.
      this.processParameters = new TransactionProcessParameters.Builder().build();
    }

    this.provider = (DefaultProvider) provider;

    // Casting null gives null, so a missing provider reaches this check and fails construction
    // with IllegalStateException.
    if (this.provider == null) {
      throw new IllegalStateException(
          "no provider to work with. You have to create a TransactionProvider first.");
    }

    eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();

    if (transactionParameters != null) {
      // The parameters are wrapped in a DefaultTransactionParameters; when none are given the
      // field stays null and null is passed to InitialDetailsFactory and the provider.
      this.transactionParameters = new DefaultTransactionParameters(transactionParameters);
    }
    if (accessoryParameters != null) {
      this.accessoryParameters = accessoryParameters;
    }
    this.detailsReporter =
        new TransactionProcessStateTracker(
            "CardPresentTransactionProcess", this, eventDispatcher, listener);
    // INITIALIZED is reported at construction, before start is called.
    this.detailsReporter.updateStateWithType(
        TransactionProcessDetailsStateDetails.INITIALIZED,
        InitialDetailsFactory.create(this.transactionParameters));
    // Registering here rather than in start means provider events reach this object from
    // construction until finishProcess removes the listeners.
    addListeners();
  }

  @Override
  public void start() {

    // The profiler is reset and a measurement begun here; finishProcess ends the measurement and
    // persists it.
    profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, transactionMode);
    profiler.beginMeasurement(
        Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
        "starting transaction using process CardPresentTransactionProcess");

    // Marks a card process as running until finishProcess clears the flag.
    processTracker.setCardProcessOngoing(true);
    beginConnection(); // triggers connect to reader
  }

  protected void beginConnection() {

    // The CONNECTING state is reported only for a reader that is not yet connected, but
    // connectToAccessory runs in both cases, so an already connected reader still goes through the
    // module's connect path.
    if (!(accessoryModule.isConnected(this.accessoryParameters))) {

      this.detailsReporter.updateStateWithType(
          TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY,
          InitialDetailsFactory.create(this.transactionParameters));
    }
    connectToAccessory();
  }

  private void startPreparation() {

    // The reader's pending idle-screen timeout is cancelled only when there are preparation steps
    // to run and the accessory is an AbstractPaymentAccessory.
    if (accessory instanceof AbstractPaymentAccessory
        && processParameters.getSteps() != null
        && !processParameters.getSteps().isEmpty()) {
      ((AbstractPaymentAccessory) accessory).getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
    }
    // An abort requested while connecting is handled here with disconnect set, because the reader
    // is connected by now.
    if (abortRequested) {
      abortProcess(true, createAbortCallback());
      return;
    }

    preparationProcess =
        new ProcessStepSequence(
            new ProcessStepFactory(),
            new ProcessStepCallback() {
              @Override
              public void onStepCompleted() {
                // Scans every step, so with several tipping steps the last one's parameters win.
                List<?> steps =
                    new ArrayList<>(processParameters.getSteps());

                for (int i = 0; i < steps.size(); i++) {
                  if (steps.get(i) instanceof TippingProcessStepParameters) {
                    TippingProcessStepParameters parameters =
                        (TippingProcessStepParameters) steps.get(i);

                    tippingParameters = parameters.getParameters();
                  }
                }
                resolveTransaction();
              }

              @Override
              public void onStepFailed(MposError error) {
                // A reader that needs an update counts as a completed step, so resolveTransaction
                // still runs and the update happens later in updateAccessory.
                if (error.getErrorType() == ErrorType.ACCESSORY_REQUIRES_UPDATE) {
                  onStepCompleted();
                } else {

                  // Any other failure is reported as an error and the reader is disconnected; the
                  // disconnect handler then calls finishProcess.
                  detailsReporter.updateWithError(
                      error, false, InitialDetailsFactory.create(transactionParameters));

                  disconnectAccessory();
                }
              }
            },
            new ProcessStepContext() {
              @Override
              public void updateStateDetails(TransactionProcessDetailsStateDetails details) {
                detailsReporter.updateStateWithType(
                    details, InitialDetailsFactory.create(transactionParameters));
              }

              @Override
              public String getProcessName() {
                // The session identifier is used as the process name and may be null.
                return sessionIdentifier;
              }

              @Override
              public TransactionParameters getTransactionParameters() {
                return transactionParameters;
              }

              @Override
              public Accessory getAccessory() {
                return accessory;
              }
            },
            this.profiler);
    preparationProcess.start(processParameters.getSteps());
  }

  private AbortDoneCallback createAbortCallback() {
    // With a session identifier the abort goes to the provider, and TransactionVoidingHandler
    // receives its result and the completed flag; without one the callback disconnects or finishes
    // directly.
    return completed -> {

      if (sessionIdentifier != null) {
        // Stored in a field so finishProcess can remove it from the provider.
        abortListener = new TransactionVoidingHandler(this, completed);
        this.provider.addTransactionVoidingListener(abortListener);
        this.provider.abortTransaction(sessionIdentifier, AbortReason.MERCHANT_ABORTED);
      } else {
        completeOrDisconnect(completed);
      }
    };
  }

  private void resolveTransaction() {
    if (abortRequested) {
      abortProcess(true, createAbortCallback());
      return;
    }

    // Three ways to obtain the transaction: a given one continues at once, a lookup continues in
    // onTransactionLookupWithSessionIdentifierSuccess or Failure, and a registration continues in
    // onTransactionRegisterSuccess or Failure.
    if (transaction != null) {
      // we already have the transaction, so hand it over
      // and update the accessory.
      this.detailsReporter.setTransaction(transaction);
      applyTransactionExtras();
      updateAccessory();
    } else {
      if (sessionIdentifier != null) {
        // we have the session identifier. so just look up the
        // transaction

        this.detailsReporter.updateStateWithType(
            TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING,
            InitialDetailsFactory.create(transactionParameters));
        this.provider.lookupTransactionWithSessionIdentifier(sessionIdentifier);
      } else {
        // lets create a new transaction
        this.detailsReporter.updateStateWithType(
            TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING,
            InitialDetailsFactory.create(transactionParameters));
        registerTransaction();
      }
    }
  }

  private void registerTransaction() {
    // The transaction mode chosen at construction picks the online or offline registration call on
    // the provider.
    if (transactionMode == TransactionMode.ONLINE) {
      provider.registerTransaction(transactionParameters);
    } else {
      provider.registerTransactionOffline(transactionParameters);
    }
  }

  /**
   * Must stay symmetric with removeListeners, which finishProcess calls to detach the process from
   * the provider.
   */
  protected void addListeners() {
    provider.addTransactionListener(this);
    provider.addTransactionRegisterListener(this);
    provider.addAccessoryComponentListener(this);
    provider.addProviderComponentListener(this);
    provider.addTransactionLookupWithSessionIdentifierListener(this);
  }

  protected void removeListeners() {
    provider.removeTransactionListener(this);
    provider.removeTransactionRegisterListener(this);
    provider.removeAccessoryComponentListener(this);
    provider.removeProviderComponentListener(this);
    provider.removeTransactionLookupWithSessionIdentifierListener(this);
  }

  private void connectToAccessory() {
    connectProcess =
        accessoryModule.connectToAccessory(
            accessoryParameters,
            new AccessoryConnectListener() {
              public void handleStatus(AccessoryProcessDetails details) {
                // Only the retrying detail is forwarded, as waiting for the reader; all other
                // connect status changes are ignored.
                switch ((AccessoryProcessDetailsStateDetails) details.getStateDetails()) {
                  case CONNECTING_TO_ACCESSORY_RETRYING:
                    detailsReporter.updateStateWithInformation(
                        TransactionProcessDetailsStateDetails
                            .CONNECTING_TO_ACCESSORY_WAITING_FOR_READER,
                        details.getInformation());
                    break;
                  default:
                    break;
                }
              }

              public void handleCompletion(Accessory accessory, AccessoryProcessDetails details) {
                // An aborted connect leaves no reader to release, so abortProcess is called
                // without disconnect and the callback either aborts on the provider side or
                // finishes the process.
                if (details.getState() == AccessoryProcessDetailsState.ABORTED) {
                  Log.i("CardPresentTransactionProcess", "accessory connect cancelled");
                  abortProcess(false, createAbortCallback());
                } else if (details.getState() == AccessoryProcessDetailsState.FAILED
                    && details.getError() != null) {

                  // A failed connect finishes the process directly with the error recorded, since
                  // nothing was connected.
                  MposError error = details.getError();

                  Log.i("CardPresentTransactionProcess", "acc connect failure=" + details.getError());
                  detailsReporter.updateWithError(
                      error, false, InitialDetailsFactory.create(transactionParameters));
                  finishProcess();
                } else {
                  Log.i("CardPresentTransactionProcess", "acc connect");
                  // The field is set before preparation because the step context, updateAccessory
                  // and disconnectAccessory all read it.
                  CardPresentTransactionProcess.this.accessory = accessory;
                  startPreparation();
                }
              }

              @Override
              public void onCompleted(
                  AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleCompletion(accessory, details);
              }

              @Override
              public void onStatusChanged(
                  AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleStatus(details);
              }
            });
  }

  private void startTransaction() {
    provider.startTransaction(transaction, accessory);
    // From here on the outcome callbacks, not the abort callbacks, trigger the disconnect.
    notYetStarted = false;
  }

  private void abortTransaction(AbortReason reason) {
    // A null reason selects the provider's overload without a reason; requestAbort and an aborted
    // update both pass null.
    if (reason == null) {
      provider.abortTransaction(transaction);
    } else {
      provider.abortTransaction(transaction, reason);
    }
  }

  private void fireEvent(Runnable action) {
    eventDispatcher.fire(action);
  }

  private void abortProcess(boolean disconnect, AbortDoneCallback callback) {
    // Later calls return at once, so the ABORTED state and the callback happen only once per
    // process.
    if (abortDone) {
      return;
    }
    abortDone = true;

    detailsReporter.updateState(
        TransactionProcessDetailsState.ABORTED,
        TransactionProcessDetailsStateDetails.ABORTED);

    callback.onAbortDone(disconnect);
  }

  private void completeOrDisconnect(boolean disconnect) {
    if (disconnect) {
      disconnectAccessory();
    } else {
      finishProcess();
    }

  }

  /**
   * Synchronized together with disconnectStarted, so concurrent callbacks schedule at most one
   * disconnect.
   */
  private synchronized void disconnectAccessory() {
    if (disconnectStarted) {
      return;
    }

    // Returns without finishing when no reader is held, for example after finishProcess has
    // cleared the field.
    if (accessory == null) {
      return;
    }

    // With keep-alive the reader stays connected and the process finishes at once; only a reader
    // reporting CONNECTED_BUT_UNAVAILABLE is disconnected anyway.
    if (accessoryParameters.isKeepAlive()) {
      // keep the connection unless the accessory reports itself as unavailable
      if (accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
        Log.i("CardPresentTransactionProcess", "accessory params indicate keep alive");
        finishProcess();
        return; // don't disconnect here
      }
    }

    // Example: a non-embedded reader waits getDeviceDisconnectDelay milliseconds before the
    // disconnect, while an embedded one keeps 0; the cast below requires the accessory to be a
    // PaymentAccessory.
    long delayedDisconnectTime = 0L;

    // embedded accessories are disconnected without delay
    if(!((PaymentAccessory) accessory)
        .getPaymentAccessoryFeatures()
        .contains(PaymentAccessoryFeatures.ANDROID_EMBEDDED)) {
      delayedDisconnectTime = delayConfig.getDeviceDisconnectDelay();
    }

    // With a delay of 0 (embedded readers) the continuation is still scheduled through the task
    // rather than run inline. disconnectStarted is set before the delay, so a second call within
    // it returns early.
    disconnectStarted = true;
    Task.delay(delayedDisconnectTime)
        .continueWith(
            task -> {
              // AccessoryDisconnectHandler calls finishProcess once the disconnect completes,
              // whether or not it reported an error.
              accessoryModule.disconnectFromAccessory(
                  accessory, new AccessoryDisconnectHandler(CardPresentTransactionProcess.this));
              return null;
            });
  }

  private void updateAccessory() {
    // The last abort checkpoint before the reader update and transaction start.
    if (abortRequested) {
      abortProcess(true, createAbortCallback());
      return;
    }
    ((DefaultTransaction) transaction).setAccessory((AbstractPaymentAccessory) accessory);

    if (transactionMode == TransactionMode.ONLINE) {
      // The result arrives in accessoryUpdateListener, which starts the transaction on success and
      // aborts it otherwise.
      updateProcess = accessoryModule.updateAccessory(accessory, accessoryUpdateListener);
    } else {
      updateProcess = accessoryModule.updateAccessoryOffline(accessory, accessoryUpdateListener);
    }
  }

  protected void finishProcess() {
    // Final messages are rewritten only when no error was recorded, so an error's information is
    // kept.
    if (!this.detailsReporter.hasError()) {
      // The default is two null values; for a partially approved transaction with a reader it
      // becomes a single formatted amount, using the transaction's currency and the reader's
      // locale, for the resolver to put into the message.
      String[] values = new String[2];
      if (this.transaction != null
          && this.accessory != null
          && this.transaction.getStatusDetails().getCode()
              == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
        CurrencyWrapper currencyWrapper =
            new CurrencyWrapper(this.transaction.getCurrency(), this.accessory.getLocale());
        values = new String[] {currencyWrapper.formatAmountAndCurrency(this.transaction.getAmount())};
      }
      String[] informations =
          new TransactionMessageResolver()
              .getLocalizedMessages(
                  (TransactionProcessDetailsStateDetails)
                      detailsReporter.getDetails().getStateDetails(),
                  (DefaultTransaction) this.transaction,
                  values);

      detailsReporter.replaceInformation(informations);
    }

    if (transaction != null) {
      // Closes the measurement begun in start, naming the transaction status when there is one.
      profiler.endMeasurement(
          Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
          "completed transaction with result " + transaction.getStatus());
    } else {
      profiler.endMeasurement(
          Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
          "completed without transaction");
    }

    profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

    // Clears the flag set in start before completion is reported.
    processTracker.setCardProcessOngoing(false);

    // Completion is reported while the transaction is still held; only the accessory is cleared
    // afterwards.
    this.detailsReporter.notifyCompleted();

    // Clearing the accessory makes any later disconnectAccessory call return at once.
    accessory = null;
    removeListeners();
    // abortListener is still null when no abort went through the provider, and is passed in that
    // case too.
    this.provider.removeTransactionVoidingListener(this.abortListener);
  }

  /**
   * Each continueWith method builds a response with the provider's factory and resumes the
   * transaction for one action; the integrator calls them after the listener callbacks fired from
   * onTransactionActionRequired, and requestAbort calls some of them itself.
   */
  @Override
  public void continueWithCustomerSignature(byte[] signature, boolean verified) {
    TransactionActionResponse response =
        provider
            .getTransactionActionResponseFactory()
            .createResponseForSignatureAction(signature, verified);
    provider.continueTransaction(
        transaction, TransactionAction.CUSTOMER_SIGNATURE, response);
  }

  @Override
  public void continueWithCustomerSignatureSkipped() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForSignatureSkippedAction();
    provider.continueTransaction(
        transaction, TransactionAction.CUSTOMER_SIGNATURE, response);
  }

  @Override
  public void continueWithCustomerSignatureOnReceipt() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForSignatureOnReceiptAction();
    provider.continueTransaction(
        transaction, TransactionAction.CUSTOMER_SIGNATURE, response);
  }

  @Override
  public void continueWithCustomerIdentityVerified(boolean verified) {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForIdentificationAction(verified);
    provider.continueTransaction(
        transaction, TransactionAction.CUSTOMER_IDENTIFICATION, response);
  }

  @Override
  public void continueWithSelectedApplication(ApplicationInformation application) {
    TransactionActionResponse response =
        provider
            .getTransactionActionResponseFactory()
            .createResponseForApplicationSelection(application);
    provider.continueTransaction(
        transaction, TransactionAction.APPLICATION_SELECTION, response);
  }

  @Override
  public void continueCreditDebitSelectionWithCredit() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForCreditDebitSelectionWithCredit();
    provider.continueTransaction(
        transaction, TransactionAction.CREDIT_DEBIT_SELECTION, response);
  }

  @Override
  public void continueCreditDebitSelectionWithDebit() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForCreditDebitSelectionWithDebit();
    provider.continueTransaction(
        transaction, TransactionAction.CREDIT_DEBIT_SELECTION, response);
  }

  @Override
  public void continueDccSelectionWithOriginalAmount() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForDccSelectionOriginal();
    provider.continueTransaction(transaction, TransactionAction.DCC_SELECTION, response);
  }

  @Override
  public void continueDccSelectionWithConvertedAmount() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForDccSelectionConverted();
    provider.continueTransaction(transaction, TransactionAction.DCC_SELECTION, response);
  }

  @Override
  public void continueCheckingSavingsSelectionWithChecking() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForInteracAccountChecking();
    provider.continueTransaction(
        transaction, TransactionAction.ACCOUNT_SELECTION, response);
  }

  @Override
  public void continueCheckingSavingsSelectionWithSavings() {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForInteracAccountSaving();
    provider.continueTransaction(
        transaction, TransactionAction.ACCOUNT_SELECTION, response);
  }

  @Override
  public void continueLanguageSelectionWith(Locale locale) {
    TransactionActionResponse response =
        provider.getTransactionActionResponseFactory().createResponseForLanguageSelection(locale);
    provider.continueTransaction(
        transaction, TransactionAction.LANGUAGE_SELECTION, response);
  }

  public Transaction getTransaction() {
    // Converts the internal transaction to the public type on each call.
    return TransactionConverterKt.toTransaction(transaction);
  }

  @Override
  public Accessory getAccessory() {
    return accessory;
  }

  @Override
  public TransactionProcessDetails getDetails() {
    return this.detailsReporter.getDetails();
  }

  @Override
  public boolean canBeAborted() {
    // False once an abort was requested or while the current state does not allow one.
    return !abortRequested && abortable;
  }

  @Override
  public boolean requestAbort() {
    Log.i(
        "CardPresentTransactionProcess",
        "transaction="
            + transaction
            + " accessory="
            + accessory
            + " details="
            + detailsReporter.getDetails());
    // Returns false without acting when an abort was already requested or the process is not
    // abortable.
    if (abortRequested || !abortable) {
      return false;
    }
    // The flag is set before routing, so even when no branch below applies the abort takes effect
    // at the next checkpoint, for example in onTransactionRegisterSuccess during registration.
    abortRequested = true;
    if (detailsReporter.getDetails().getState() == TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY) {
      TransactionProcessDetailsStateDetails detail =
          (TransactionProcessDetailsStateDetails) detailsReporter.getDetails().getStateDetails();

      // While connecting, a running connect process is aborted first; only during the update check
      // is the update process aborted.
      if (connectProcess != null && connectProcess.canBeAborted()) {
        connectProcess.requestAbort();

      } else if (detail
              == TransactionProcessDetailsStateDetails
                  .CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE
          && updateProcess != null && updateProcess.canBeAborted()) {
        updateProcess.requestAbort();
      }

    } else if (detailsReporter.getDetails().getState() == TransactionProcessDetailsState.PREPARING
        && preparationProcess != null) {
      // During preparation the step sequence is cancelled.
      preparationProcess.cancel();
    } else if (transaction != null
        && Helper.isInEnum(
            (TransactionProcessDetailsStateDetails) detailsReporter.getDetails().getStateDetails(),
            new TransactionProcessDetailsStateDetails[] {
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION,
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT,
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT,
              TransactionProcessDetailsStateDetails
                  .PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION
            })) {

      // In the listed waiting states the provider aborts the running transaction with no reason.
      abortTransaction(null);
    } else if (transaction != null
        && detailsReporter.getDetails().getStateDetails()
            == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED) {
      // When an action is awaited, signature and identification are answered as not verified, with
      // a null signature, instead of aborting, while the selection states abort the transaction.
      switch (transaction.getState()) {
        case AWAITING_SIGNATURE:
          continueWithCustomerSignature(null, false);
          break;
        case AWAITING_IDENTIFICATION:
          continueWithCustomerIdentityVerified(false);
          break;
        case AWAITING_CREDIT_DEBIT_SELECTION:
        case AWAITING_CHECKING_SAVINGS_SELECTION:
        case AWAITING_APPLICATION_SELECTION:
        case AWAITING_SURCHARGE_SELECTION:
        case AWAITING_DCC_SELECTION:
          abortTransaction(null);
          // canceling while in action required
          break;
        default:
          break;
      }
    }

    return true;
  }

  @Override
  public void removeTransactionProcessListener() {
    // The tracker is updated too, since it delivers the state updates to the listener.
    this.processListener = null;
    if (detailsReporter != null) {
      detailsReporter.setListener(null);
    }
  }

  @Override
  public void setTransactionProcessListener(TransactionProcessListener listener) {
    this.processListener = listener;
    if (detailsReporter != null) {
      detailsReporter.setListener(listener);
    }
  }

  @Override
  public void continueAcceptingSurcharge() {
    // The surcharge response is null; the action alone tells the provider the surcharge was
    // accepted.
    provider.continueTransaction(
        transaction, TransactionAction.SURCHARGE_SELECTION, null);
  }

  @Override
  public void onAccessoryBatteryEvent(
      Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
    // intentional no-op
  }

  @Override
  public void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
    // intentional no-op
  }

  @Override
  public void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent) {
    // intentional no-op
  }

  @Override
  public void onTransactionLookupWithSessionIdentifierSuccess(
      String sessionIdentifier, BaseTransaction transaction) {
    // Results for other session identifiers are ignored, as are all results when this process has
    // none.
    if (this.sessionIdentifier != null && this.sessionIdentifier.equals(sessionIdentifier)) {
      Log.i("CardPresentTransactionProcess", "tx lookup success");
      this.transaction = transaction;
      this.detailsReporter.setTransaction(transaction);
      // The tipping parameters are not applied on this path; abortRequested is checked in
      // updateAccessory.
      applyTransactionExtras();
      updateAccessory();
    }
  }

  @Override
  public void onTransactionLookupWithSessionIdentifierFailure(
      String sessionIdentifier, MposError error) {
    if (this.sessionIdentifier != null && this.sessionIdentifier.equals(sessionIdentifier)) {
      Log.i("CardPresentTransactionProcess", "tx lookup failure=" + error);
      this.detailsReporter.updateWithError(
          error, false, InitialDetailsFactory.create(transactionParameters));

      // The disconnect handler finishes the process after the error is recorded.
      disconnectAccessory();
    }
  }

  @Override
  public void onTransactionRegisterSuccess(BaseTransaction transaction) {
    // Registration only happens without a session identifier, so the abort callback disconnects
    // the reader directly instead of aborting on the provider.
    if (abortRequested) {
      abortProcess(true, createAbortCallback());
      return;
    }

    Log.i("CardPresentTransactionProcess", "tx registration success");
    this.transaction = transaction;
    // Attaches the tipping parameters from preparation, which are null when no tipping step was
    // configured.
    this.transaction.setTippingParameters(tippingParameters);

    this.detailsReporter.setTransaction(transaction);

    // Only listeners implementing TransactionProcessWithRegistrationListener learn of the
    // registration, through the event dispatcher.
    if (processListener instanceof TransactionProcessWithRegistrationListener) {
      fireEvent(
          () -> {
            ((TransactionProcessWithRegistrationListener) processListener)
                .onRegistered(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(this.transaction));
          });
    }

    applyTransactionExtras();
    updateAccessory();
  }

  @Override
  public void onTransactionRegisterFailure(MposError error) {
    Log.i("CardPresentTransactionProcess", error.getDeveloperInfo());
    Log.i("CardPresentTransactionProcess", "tx registration failure=" + error);
    this.detailsReporter.updateWithError(
        error, false, InitialDetailsFactory.create(transactionParameters));

    disconnectAccessory();
  }

  @Override
  public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
    // intentional no-op
  }

  @Override
  public void onTransactionStateChange(
      BaseTransaction txi, TransactionState state, boolean abortable) {

    // A null state is ignored without updating the abortable flag.
    if (state == null) {
      return;
    }
    // States that only set detailsState keep PROCESSING as process state; for example
    // AWAITING_SIGNATURE reports PROCESSING with PROCESSING_ACTION_REQUIRED.
    TransactionProcessDetailsState processState = TransactionProcessDetailsState.PROCESSING;
    TransactionProcessDetailsStateDetails detailsState =
        TransactionProcessDetailsStateDetails.PROCESSING;

    String transactionLog =
        "--> Transaction State: "
            + state
            + " status:"
            + txi.getStatus()
            + " status code:"
            + txi.getStatusDetails().getCode().name();

    // The abortable flag is updated for every non-null state, including IDLE, which returns below
    // without reporting.
    updateAbortable(state);

    switch (state) {
      case UNKNOWN:
        {
          processState = TransactionProcessDetailsState.FAILED;
          detailsState = TransactionProcessDetailsStateDetails.FAILED;
        }
        break;
      case AWAITING_CARD:
        {
          processState = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
          detailsState =
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
        }
        break;
      case AWAITING_ORDER_TYPE_INPUT:
        {
          processState = TransactionProcessDetailsState.WAITING_FOR_ORDER_TYPE_INPUT;
          detailsState =
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ORDER_TYPE_INPUT;
        }
        break;
      case AWAITING_CARD_DATA_INPUT:
        {
          processState = TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
          detailsState =
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT;
        }
        break;
      case AWAITING_ADDRESS_INPUT:
        {
          processState = TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
          detailsState =
              TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT;
        }
        break;
      case AWAITING_VERIFICATION_RESULTS_CONFIRMATION:
        {
          processState = TransactionProcessDetailsState.WAITING_FOR_VERIFICATION_DATA_CONFIRMATION;
          detailsState =
              TransactionProcessDetailsStateDetails
                  .PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION;
        }
        break;
      case ENDED:
        {
          // An ENDED transaction with a status outside the checked ones keeps the PROCESSING
          // defaults.
          if (TransactionStatus.APPROVED.equals(txi.getStatus())) {
            processState = TransactionProcessDetailsState.APPROVED;
            if (txi.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
              detailsState = TransactionProcessDetailsStateDetails.APPROVED_PARTIALLY;
            } else {
              detailsState = TransactionProcessDetailsStateDetails.APPROVED;
            }
          } else if (TransactionStatus.ACCEPTED.equals(txi.getStatus())) {
            processState = TransactionProcessDetailsState.ACCEPTED;
            detailsState = TransactionProcessDetailsStateDetails.ACCEPTED;
          } else if (TransactionStatus.DECLINED.equals(txi.getStatus())) {
            processState = TransactionProcessDetailsState.DECLINED;
            detailsState = TransactionProcessDetailsStateDetails.DECLINED;
          } else if (TransactionStatus.ABORTED.equals(txi.getStatus())) {
            processState = TransactionProcessDetailsState.ABORTED;
            detailsState = TransactionProcessDetailsStateDetails.ABORTED;
          } else if (TransactionStatus.ERROR.equals(txi.getStatus())) {
            processState = TransactionProcessDetailsState.FAILED;
            detailsState = TransactionProcessDetailsStateDetails.FAILED;
          } else if (TransactionStatus.INCONCLUSIVE.equals(txi.getStatus())) {
            processState = TransactionProcessDetailsState.INCONCLUSIVE;
            detailsState = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
          }
        }
        break;
      case AWAITING_SIGNATURE:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
        }
        break;
      case AWAITING_IDENTIFICATION:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
        }
        break;
      case AWAITING_CREDIT_DEBIT_SELECTION:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
        }
        break;
      case AWAITING_COMPLETION:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
        }
        break;
      case AWAITING_PIN:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
        }
        break;
      case AWAITING_APPLICATION_SELECTION:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
        }
        break;
      case AWAITING_SURCHARGE_SELECTION:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
        }
        break;
      case AWAITING_DCC_SELECTION:
        {
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
        }
        break;
      case AWAITING_CARD_REMOVAL:
        {
          processState = TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_REMOVAL;
        }
        break;
      // IDLE reports nothing and skips the accessibility notification; states without a case, such
      // as AWAITING_CHECKING_SAVINGS_SELECTION or AWAITING_PIN_ENTRY-like unlisted ones, report
      // the PROCESSING defaults.
      case IDLE:
        {
          return;
        }
      default:
        break;
    }
    this.detailsReporter.updateState(processState, detailsState);
    // The accessibility module is told of every state that was reported.
    accessibilityModule.transactionStateChanged(txi);
  }

  private void updateAbortable(TransactionState state) {
    // States listed in neither group, such as AWAITING_ADDRESS_INPUT or AWAITING_ORDER_TYPE_INPUT,
    // leave the flag at its previous value.
    switch (state) {
      case AWAITING_SIGNATURE:
      case AWAITING_IDENTIFICATION:
      case AWAITING_CREDIT_DEBIT_SELECTION:
      case AWAITING_CHECKING_SAVINGS_SELECTION:
      case AWAITING_APPLICATION_SELECTION:
      case AWAITING_SURCHARGE_SELECTION:
      case AWAITING_DCC_SELECTION:
      case AWAITING_CARD_DATA_INPUT:
      case IDLE:
      case AWAITING_CARD:
        {
          abortable = true;
        }
        break;
      case UNKNOWN:
      case AWAITING_CARD_REMOVAL:
      case AWAITING_CARD_IDENTIFICATION:
      case AWAITING_AMOUNT_CONFIRMATION:
      case AWAITING_PIN:
      case AWAITING_EXECUTION:
      case AWAITING_COMPLETION:
      case ENDED:
        {
          abortable = false;
        }
        break;
    }
  }

  @Override
  public void onDisplayUpdate(
      String[] text, DisplayUpdateType type, DisplayUpdateSupport support) {
    String[] displayText = text;
    String message =
        "onDisplayUpdate: text="
            + Arrays.toString(text)
            + " type="
            + type
            + " support:"
            + support;

    // Starts from the detail currently reported, so a plain text update keeps the current detail.
    TransactionProcessDetailsStateDetails detailsState =
        (TransactionProcessDetailsStateDetails) detailsReporter.getDetails().getStateDetails();

    switch (type) {
      case LIGHTS:
        {
          // Light updates report no text but still pass through the state update below.
          displayText = null;
        }
        break;
      case PIN:
        {
          // Aborts are refused from the PIN prompt until a later transaction state sets the flag
          // again.
          abortable = false;
          detailsState = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;

          PINDisplayUpdateSupport pinUpdateSupport =
              new DefaultDisplayUpdateSupportFactory().createPINDisplayUpdateSupport(support);

          // The prompt text is built from the PIN information in the provider's locale rather than
          // taken from the reader's text.
          displayText =
              DefaultPinInformation.constructPINEntryText(
                  pinUpdateSupport.getPinInformation(),
                  40,
                  AbstractProvider.sLocale);

          accessibilityModule.pinStateChanged(
              pinUpdateSupport.getPinInformation().getStatus(),
              pinUpdateSupport.getPinInformation().getDigits());
        }
        break;
      default:
        break;
    }

    // Once the transaction has ended, display updates are dropped so the final state is not
    // overwritten.
    if (transaction != null && transaction.getState() == TransactionState.ENDED) {
      return;
    }

    // A display update while an action is required reports plain PROCESSING instead.
    if (detailsState
        == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED) {
      detailsState = TransactionProcessDetailsStateDetails.PROCESSING;
    }

    this.detailsReporter.updateStateWithInformationAndDetails(
        detailsState, LocalizationStrings.trimAll(displayText), support.getTransactionInformation());
  }

  @Override
  public void onTransactionApproved(BaseTransaction transaction) {
    // Approved, declined and aborted outcomes all end through the disconnect, whose handler
    // finishes the process.
    disconnectAccessory();
  }

  @Override
  public void onTransactionDeclined(BaseTransaction transaction) {
    disconnectAccessory();
  }

  @Override
  public void onTransactionAborted(BaseTransaction transaction) {
    disconnectAccessory();
  }

  @Override
  public void onTransactionFailure(BaseTransaction transaction, MposError error) {
    // The error is marked inconclusive when the transaction status is INCONCLUSIVE; a null error
    // is only logged before the disconnect.
    if (error != null) {
      Log.e(
              "CardPresentTransactionProcess",
              error.getException() != null
                      ? "transaction failure"
                      : "transaction failure: MposError exception is null",
              error.getException());

      detailsReporter.updateWithError(
          error,
          transaction.getStatus() == TransactionStatus.INCONCLUSIVE,
          InitialDetailsFactory.create(transactionParameters));
    } else {
      Log.e("CardPresentTransactionProcess", "transaction failure: MposError is null");
    }

    disconnectAccessory();
  }

  @Override
  public void onTransactionActionRequired(
      BaseTransaction transaction,
      TransactionAction action,
      TransactionActionSupport supportData) {
    Log.i("CardPresentTransactionProcess", "tx action required");
    // The state is reported before the listener is called, so requestAbort sees
    // PROCESSING_ACTION_REQUIRED while the action is pending.
    this.detailsReporter.updateStateWithTypeAndDetails(
        TransactionProcessDetailsState.PROCESSING,
        TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED,
        InitialDetailsFactory.create(transactionParameters));
    // The listener is called through the event dispatcher and read when the event runs, not when
    // it was fired.
    fireEvent(
        () -> {
          switch (action) {
            case CUSTOMER_SIGNATURE:
              {
                this.processListener.onCustomerSignatureRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction));
              }
              break;
            case CUSTOMER_IDENTIFICATION:
              {
                this.processListener.onCustomerVerificationRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction));
              }
              break;
            case APPLICATION_SELECTION:
              {
                ApplicationSelectionTransactionActionSupport result =
                    new DefaultTransactionActionSupportFactory()
                        .createApplications(action, supportData);
                this.processListener.onApplicationSelectionRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction),
                    result.getApplications());
              }
              break;
            case CREDIT_DEBIT_SELECTION:
              {
                // Credit or debit selection reaches only listeners implementing
                // BaseTransactionProcessListener; others get no callback for it.
                if (this.processListener instanceof BaseTransactionProcessListener) {
                  ((BaseTransactionProcessListener) this.processListener)
                      .onCreditDebitSelectionRequired(
                          CardPresentTransactionProcess.this,
                          TransactionConverterKt.toTransaction(transaction));
                }
              }
              break;
            case DCC_SELECTION:
              {
                DccSelectionTransactionActionSupport result =
                    new DefaultTransactionActionSupportFactory()
                        .createDcc(action, supportData);

                this.processListener.onDccSelectionRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction),
                    result.getDccInformation());
              }
              break;
            // Checking or savings selection is requested through
            // onCheckingSavingsSelectionRequired and answered with the two
            // continueCheckingSavingsSelection methods.
            case ACCOUNT_SELECTION:
              {
                this.processListener.onCheckingSavingsSelectionRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction));
              }
              break;
            case LANGUAGE_SELECTION:
              {
                LanguageSelectionTransactionActionSupport result =
                    new DefaultTransactionActionSupportFactory()
                        .createSupportedLanguages(action, supportData);
                this.processListener.onLanguageSelectionRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction),
                    result.getSupportedLanguages());
              }
              break;
            case SURCHARGE_SELECTION:
              {
                SurchargeSelectionTransactionActionSupport result =
                    new DefaultTransactionActionSupportFactory()
                            .createSurcharge(action, supportData);
                this.processListener.onSurchargeSelectionRequired(
                    CardPresentTransactionProcess.this,
                    TransactionConverterKt.toTransaction(transaction),
                    result.getSurchargeInformation());
              }
              break;
            default:
              Log.w("CardPresentTransactionProcess", "Action ignored: " + action);
              break;
          }
        });
  }

  @Override
  public void onTransactionAbortSuccess(BaseTransaction transaction) {
    // Abort results for a transaction other than this one, or arriving before one is held, are
    // ignored.
    if (this.transaction == null || !this.transaction.equals(transaction)) {
      return;
    }
    Log.i("CardPresentTransactionProcess", "tx abort success");
    this.transaction = transaction;
    // An abort of a transaction that was never started, such as after a failed or aborted reader
    // update, ends here with the disconnect.
    if (notYetStarted) {
      disconnectAccessory();
    }
  }

  @Override
  public void onTransactionAbortFailure(BaseTransaction transaction, MposError mposError) {
    if (this.transaction == null || !this.transaction.equals(transaction)) {
      return;
    }
    Log.i("CardPresentTransactionProcess", "tx abort failure");
    // A failed abort before start also disconnects, so the process still finishes.
    if (notYetStarted) {
      disconnectAccessory();
    }
  }

  private void applyTransactionExtras() {
    // At most one applier runs, and the verification requirement takes precedence over the general
    // extras.
    if (VerificationRequirementChecker.isApplicable(transactionParameters)) {
      VerificationRequirementChecker.apply(transaction, transactionParameters);
    } else if (TransactionExtrasApplier.isApplicable(transactionParameters)) {
      TransactionExtrasApplier.apply(transaction, transactionParameters);
    }
  }

    /**
     * Called by abortProcess with whether the reader should be disconnected; createAbortCallback
     * supplies the implementation.
     */
    interface AbortDoneCallback {
        void onAbortDone(boolean disconnect);
    }

    /**
     * Receives the result of the reader update started in updateAccessory.
     */
    private final AccessoryUpdateListener accessoryUpdateListener =
            new AccessoryUpdateListener() {
                public void handleStatusChange(AccessoryProcessDetails status) {
                    switch ((AccessoryProcessDetailsStateDetails) status.getStateDetails()) {
                        // Only the UPDATING_ACCESSORY detail is forwarded; other update statuses
                        // are ignored.
                        case UPDATING_ACCESSORY:
                            {
                                detailsReporter.updateStateWithType(
                                        TransactionProcessDetailsStateDetails
                                                .CONNECTING_TO_ACCESSORY_UPDATING,
                                        InitialDetailsFactory.create(transactionParameters));
                            }
                            break;
                        default:
                            break;
                    }
                }

                public void handleCompletion(AccessoryProcessDetails details) {

                    if (details.getState() == AccessoryProcessDetailsState.ABORTED) {

                        // An update aborted through requestAbort aborts the not yet started
                        // transaction, and the abort callbacks then disconnect because
                        // notYetStarted is still true.
                        abortTransaction(null);

                    } else if (details.getState() == AccessoryProcessDetailsState.FAILED
                            && details.getError() != null) {
                        MposError error = details.getError();
                        detailsReporter.updateWithError(
                                error, false, InitialDetailsFactory.create(transactionParameters));
                        AbortReason reason;
                        // A reader that is not whitelisted gets its own abort reason; every other
                        // update failure is reported as an accessory error.
                        if (details.getError().getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED) {
                            reason = AbortReason.ACCESSORY_NOT_WHITELISTED;
                        } else {
                            reason = AbortReason.ACCESSORY_ERROR;
                        }
                        abortTransaction(reason);
                    } else {
                        // Otherwise the transaction is started on the updated reader.
                        startTransaction();
                    }
                }

                @Override
                public void onCompleted(
                        AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                    handleCompletion(details);
                }

                @Override
                public void onStatusChanged(
                        AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                    handleStatusChange(details);
                }
            };
}
