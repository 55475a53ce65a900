/*
 * Runs one barcode scan: it connects to the accessory, shows a scanner-active prompt on payment
 * accessories, starts the barcode component and reports progress to the listener. Progress lives
 * in the shared details holder, and status changes and completion are sent as copies through the
 * event dispatcher. start() must be called first, because it sets CONNECTING_TO_ACCESSORY, which
 * startScanner requires. The failed, aborted and single-scan completed paths wait for the payment
 * accessory's idle screen before sending completion. An abort asked for before the accessory is
 * known is held in a flag until the connection ends.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

public class BarcodeScanProcessImpl implements BarcodeScanProcess {

  /**
   * Listener callbacks receive copies of this holder, while getDetails returns the live object.
   */
  private final BarcodeScanDetailsState details = new BarcodeScanDetailsState();
  private final AccessoryModule accessoryModule;
  private final AccessoryParameters accessoryParameters;
  private final StartScanParameters scanParameters;
  private final EventDispatcher eventDispatcher;
  private final BarcodeScanProcessListener listener;
  private final DelayConfig delayConfig;
  /**
   * Replaced by each scan callback; start() resets it to empty.
   */
  private BarcodeDetails barcodeDetails = BarcodeDetails.createEmpty();
  private Accessory accessory;
  private BarcodeAccessoryComponent barcodeComponent;
  /**
   * Set by requestAbort while still connecting, before any accessory reference exists. It is read
   * when the connection completes and cleared by failWithError and abort.
   */
  private boolean abortRequested;

  private PaymentDisplayModule promptDisplayer;

  public BarcodeScanProcessImpl(EventDispatcher eventDispatcher,
                                AccessoryParameters accessoryParameters,
                                StartScanParameters scanParameters,
                                AccessoryModule accessoryModule,
                                BarcodeScanProcessListener listener,
                                PaymentDisplayModule promptDisplayer,
                                DelayConfig delayConfig) {

    this.delayConfig = delayConfig;
    this.eventDispatcher = eventDispatcher;
    this.accessoryParameters = accessoryParameters;
    this.scanParameters = scanParameters;
    this.accessoryModule = accessoryModule;
    this.listener = listener;
    this.promptDisplayer = promptDisplayer;
  }

  /**
   * Resets the barcode so a restarted process cannot report the previous scan. It then announces
   * CONNECTING_TO_ACCESSORY before connecting.
   */
  public void start() {
    this.barcodeDetails = BarcodeDetails.createEmpty();

    setState(BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY);
    connectAccessory();
  }


  @Override
  public Accessory getAccessory() {
    return accessory;
  }

  @Override
  public BarcodeDetails getBarcodeDetails() {
    return barcodeDetails;
  }

  /**
   * Once an accessory is known, the scanner is aborted directly. In either connecting state only
   * the flag is set, and in any other state nothing happens. The method returns true in every
   * case.
   */
  @Override
  public boolean requestAbort() {
    if (accessory != null) {
      abortScanner();

    } else if (this.details.getCurrentStateDetails() == BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY ||
        details.getCurrentStateDetails() == BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER) {

      this.abortRequested = true;
    }

    return true;
  }

  @Override
  public boolean canBeAborted() {
    return true;
  }

  @Override
  public BarcodeScanProcessDetails getDetails() {
    return details;
  }

  private void connectAccessory() {

    accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
      public void onConnected(final Accessory accessory, final AccessoryProcessDetails details) {
        // Stored before the state switch so that abortScanner and runAfterDisplayIdle can reach
        // the accessory on every outcome.
        BarcodeScanProcessImpl.this.accessory = accessory;

        switch (details.getState()) {
          case FAILED:
            failWithError(details.getError());
            break;

          case ABORTED:
            abort();
            break;

          case COMPLETED:
            // A pending abort is acted on now. No barcode component is held yet, so if the
            // accessory has one, abortScanner aborts it and then ends the process as ABORTED.
            if (BarcodeScanProcessImpl.this.abortRequested) {
              abortScanner();
            } else {

              promptPaymentAccessory();

            }
            break;
        }
      }

      @Override
      public void onCompleted(final Object provider,
                              final Object accessory,
                              final Object processDetails) {

        // Routes completion from the connect module into the same handling as onConnected. Status
        // changes during connection are ignored.
        onConnected((Accessory) accessory, (AccessoryProcessDetails) processDetails);
      }

      @Override
      public void onStatusChanged(final Object provider,
                                  final Object state,
                                  final Object details) {
      }

    });
  }

  private void promptPaymentAccessory() {
    // Non-payment accessories skip the prompt. Payment accessories show BARCODE_SCANNER_ACTIVE on
    // a background task and start the scanner only if the prompt succeeds; if it fails, the
    // process fails with the prompt's error.
    if (!(accessory instanceof PaymentAccessory)) {
      startScanner();
    } else {
      Task.callInBackground(() -> {
        PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;

        promptDisplayer.showPrompt(paymentAccessory,
            GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (accessory, prompt) -> startScanner(),
                (accessory, error) -> failWithError(error)),
            LocalizationPrompt.BARCODE_SCANNER_ACTIVE);
        return null;
      });

    }
  }

  private void startScanner() {
    // An abort may already have set ABORTED while the prompt was showing; that process has already
    // reported completion, so the start is dropped quietly.
    if (details.getCurrentStateDetails() == BarcodeScanStateDetails.ABORTED) {
      return;
    }

    // Rejects a start after the state has otherwise moved on.
    if (details.getCurrentStateDetails() != BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY) {
      failWithError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Cannot start scanner, invalid state: " + details.getCurrentStateDetails()));
      return;
    }

    if (accessory.getConnectionState() != AccessoryConnectionState.CONNECTED) {
      failWithError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory not ready to scan barcode"));
      return;
    }

    // Also recorded in the field that abortScanner checks to tell whether a scan was started.
    barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
    if (barcodeComponent == null) {
      failMissingComponent();
      return;
    }

    barcodeComponent.startScanner(scanParameters, new StartScanListener() {
      @Override
      public void ready() {
        // The state moves to WAITING_FOR_SCAN, and the listener hears of it, only once the
        // component reports ready.
        setState(BarcodeScanStateDetails.WAITING_FOR_SCAN);
      }

      @Override
      public void scan(final BarcodeDetails barcodeDetails) {
        BarcodeScanProcessImpl.this.barcodeDetails = barcodeDetails;

        // In SINGLE mode the process finishes here: after the idle screen the state becomes
        // COMPLETED silently, and only completion is sent. In other modes COMPLETED goes out as a
        // status change and no completion is sent from here.
        if (BarcodeScanProcessImpl.this.scanParameters.getScanMode() == BarcodeScanMode.SINGLE) {
          runAfterDisplayIdle(() -> {
            updateState(BarcodeScanStateDetails.COMPLETED, true);
            notifyCompleted();
          });
        } else {
          setState(BarcodeScanStateDetails.COMPLETED);
        }
      }

      @Override
      public void aborted() {
        abort();
      }

      @Override
      public void failure(final MposError error) {
        failWithError(error);
      }
    });
  }

  private void abortScanner() {
    if (accessory == null) {
      return;
    }

    // Captured before the lookup below. Null means no scan was started, so after aborting the
    // component the process is ended here with abort(). When a scan was started, abort() is not
    // called here; it is reached through the scan listener's aborted() callback.
    boolean abortOnError = barcodeComponent == null;

    barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
    if (barcodeComponent == null) {
      failMissingComponent();

    } else {
      barcodeComponent.abort();

      if (abortOnError) {
        abort();
      }
    }
  }

  /**
   * Clears any pending abort, records FAILED together with the error, then sends completion after
   * the idle screen.
   */
  private void failWithError(final MposError error) {
    clearAbortRequest();

    setState(BarcodeScanStateDetails.FAILED);
    details.setError(error);

    runAfterDisplayIdle(() -> {
      notifyCompleted();
    });
  }

  private void setState(final BarcodeScanStateDetails stateDetails) {
    updateState(stateDetails, false);
  }

  /**
   * Every state change also rebuilds the information lines from the new state's prompt. The silent
   * flag skips only the status notification.
   */
  private void updateState(final BarcodeScanStateDetails stateDetails, final boolean silent) {

    details.setStateDetails(stateDetails);
    refreshInformation();

    if (!silent) {
      notifyStatusChanged();
    }
  }

  /**
   * Sets ABORTED without a status notification, so the listener learns of it only through the
   * completion sent after the idle screen.
   */
  private void abort() {
    clearAbortRequest();

    details.setStateDetails(BarcodeScanStateDetails.ABORTED);
    refreshInformation();

    runAfterDisplayIdle(this::notifyCompleted);
  }

  /**
   * Keeps the information lines matching the current state by localizing that state's prompt as
   * centered lines and trimming them.
   */
  private void refreshInformation() {
    String[] localizedInformation = Strings2.getCenteredLocalizationArray3(BarcodeScanPrompts.toPrompt(details.getCurrentStateDetails()));

    details.setInformation(Strings2.trimAll(localizedInformation));
  }

  private void notifyStatusChanged() {
    // The copy is taken on the calling thread, so changes made to details after this point do not
    // reach the listener through this event.
    final BarcodeScanDetailsState snapshot = new BarcodeScanDetailsState(details);

    eventDispatcher.fire(() -> {

      if (listener != null) {
        listener.onStatusChanged(BarcodeScanProcessImpl.this, snapshot);
      }
    });
  }

  private void notifyCompleted() {
    final BarcodeScanDetailsState snapshot = new BarcodeScanDetailsState(details);

    eventDispatcher.fire(() -> {

      if (listener != null) {
        listener.onCompleted(BarcodeScanProcessImpl.this, snapshot);
      }
    });
  }

  private void failMissingComponent() {
    failWithError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "No barcode component found " + details.getCurrentStateDetails()));
  }

  private void clearAbortRequest() {
    abortRequested = false;
  }

  /**
   * For a payment accessory, it waits the configured barcode delay, shows the idle screen and then
   * runs the callback whether that display succeeds or fails. For any other accessory, including
   * none, the callback runs at once on the calling thread.
   */
  private void runAfterDisplayIdle(OnFinishedCallback callback) {
    if (this.accessory instanceof PaymentAccessory) {
      final PaymentAccessory paymentAccessory = (PaymentAccessory) this.accessory;

      Task.delay(this.delayConfig.getBarcodeDeviceDelay()).continueWith(new Continuation<Void, Object>() {
        @Override
        public Object then(Task<Void> task) throws Exception {
          if (task.isCancelled() && task.isFaulted()) {
            return null;
          }

          paymentAccessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
              if (callback != null) {
                callback.onFinished();
              }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
              if (callback != null) {
                callback.onFinished();
              }
            }
          });

          return null;
        }
      });
    } else {
      callback.onFinished();
    }
  }

  private interface OnFinishedCallback {

    void onFinished();
  }

}
