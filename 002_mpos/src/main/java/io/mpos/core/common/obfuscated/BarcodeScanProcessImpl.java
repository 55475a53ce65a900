/*
 * Runs one barcode scan on an accessory. startScan connects through the accessory module; once
 * connected, the scanner component starts at once, or, for a payment accessory, only after a
 * background task has shown the scanner-active prompt. A single details object holds the state and
 * gates each step, and every state change refreshes its localized information lines. Changes made
 * through setState also fire a status-changed event with a snapshot copy. Terminal outcomes
 * (failure, abort, a single-mode scan) pass through runAfterIdleScreen before the completion
 * event, and an abort asked for before the accessory is known is kept as a flag and acted on when
 * the connection completes.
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
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

/**
 * An implementation of a barcode scanner process.
 * <p>
 * The process uses an {@link Accessory} to scan the barcode.
 */
public class BarcodeScanProcessImpl implements BarcodeScanProcess {
    private final DelayConfig delayConfig;

    /**
     * Mutable state shared by every callback. Listener events receive copies of it, while
     * getDetails returns this live instance.
     */
    private final BarcodeScanProcessDetailsImpl details = new BarcodeScanProcessDetailsImpl();
    private final BarcodeScanProcessListener scanListener;
    private final EventDispatcher eventDispatcher;
    private final AccessoryParameters accessoryParameters;
    private final AccessoryModule accessoryModule;
    private final StartScanParameters scanParameters;
    /**
     * Stays null until startBarcodeScanner fetches it, and abortScanner relies on that to tell
     * whether the scanner was ever started.
     */
    private BarcodeAccessoryComponent barcodeComponent;
    private Accessory accessory;
    /**
     * Starts empty, is reset by startScan and is replaced on every scan callback, so in a
     * non-single mode later scans overwrite earlier ones.
     */
    private BarcodeDetails barcodeDetails = BarcodeDetails.createEmpty();
    /**
     * Set only when an abort arrives while connecting with no accessory yet. failScan and
     * onScanAborted clear it.
     */
    private boolean abortRequested;
    /**
     * Used only to show the scanner-active prompt on payment accessories before scanning starts.
     */
    private CompletionNotifier accessoryOperations;

    /**
     * Creates a new scan process.
     * @param eventDispatcher The event dispatcher
     * @param accessoryParameters The accessory parameters to use
     * @param scanParameters The scan parameters to use
     * @param accessoryModule The modules to use
     * @param scanListener The listener to use, can be {@code null}
     */
    public BarcodeScanProcessImpl(EventDispatcher eventDispatcher, AccessoryParameters accessoryParameters, StartScanParameters scanParameters,
                                  AccessoryModule accessoryModule, BarcodeScanProcessListener scanListener, CompletionNotifier accessoryOperations,
                                  DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
        this.eventDispatcher = eventDispatcher;
        this.accessoryParameters = accessoryParameters;
        this.scanParameters = scanParameters;
        this.accessoryModule = accessoryModule;
        this.scanListener = scanListener;
        this.accessoryOperations = accessoryOperations;
    }

    /**
     * The state must be CONNECTING_TO_ACCESSORY before connecting, because startBarcodeScanner
     * refuses to start the scanner in any other state.
     */
    public void startScan() {
        barcodeDetails = BarcodeDetails.createEmpty();
        setState(BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY);
        connectAccessory();
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public BarcodeDetails getBarcodeDetails() {
        return barcodeDetails;
    }

    /**
     * Always returns true. With a known accessory the component is aborted right away; while
     * connecting without an accessory only the flag is set; in any other state (e.g. INITIALIZED)
     * nothing happens.
     */
    public boolean requestAbort() {
        if (accessory != null) {
            abortScanner();
        } else if (details.getStateDetailsValue() == BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY
                || details.getStateDetailsValue() == BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER) {
            abortRequested = true;
        }
        return true;
    }

    public boolean canBeAborted() {
        return true;
    }

    public BarcodeScanProcessDetails getDetails() {
        return details;
    }

    private void connectAccessory() {
        accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            public void onConnectCompleted(Accessory connectedAccessory, AccessoryProcessDetails processDetails) {
                // Stored before the outcome is examined, so the aborted and failed paths can still
                // reach the accessory in runAfterIdleScreen and a later requestAbort.
                accessory = connectedAccessory;
                switch ((AccessoryProcessDetailsState) processDetails.getState()) {
                    case ABORTED:
                        onScanAborted();
                        break;
                    case FAILED:
                        failScan(processDetails.getError());
                        break;
                    case COMPLETED:
                        // An abort requested during connection is honoured here instead of
                        // starting the scanner.
                        if (abortRequested) {
                            abortScanner();
                        } else {
                            scanWhenPaymentReady();
                        }
                        break;
                    // Intermediate states are ignored; connection status updates are not used by
                    // this process.
                    default:
                        break;
                }
            }

            @Override
            public void onCompleted(Object process, Object connectedAccessory, Object processDetails) {
                onConnectCompleted((Accessory) connectedAccessory, (AccessoryProcessDetails) processDetails);
            }

            @Override
            public void onStatusChanged(Object process, Object connectedAccessory, Object processDetails) {
            }
        });
    }

    /**
     * Non-payment accessories start scanning on the connect callback's thread. Payment accessories
     * first display the scanner-active prompt in a background task; the scanner starts only if the
     * prompt succeeds, and a prompt error fails the scan.
     */
    private void scanWhenPaymentReady() {
        if (!(accessory instanceof PaymentAccessory)) {
            startBarcodeScanner();
        } else {
            Task.callInBackground(() -> {
                PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;
                accessoryOperations.displayPrompt(paymentAccessory,
                        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((target, successPrompt) -> startBarcodeScanner(), (target, error) -> failScan(error)),
                        LocalizationPrompt.BARCODE_SCANNER_ACTIVE);
                return null;
            });
        }
    }

    /**
     * Three checks in order: the state must still be CONNECTING_TO_ACCESSORY, so a call after
     * ready(), an abort or a failure fails the scan instead of restarting it; the accessory must
     * be connected; and it must have a barcode component.
     */
    private void startBarcodeScanner() {
        if ((details.getStateDetailsValue() != BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY)) {
            failScan(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Cannot start scanner, invalid state: " + details.getStateDetailsValue()));
            return;
        }

        if (accessory.getConnectionState() != AccessoryConnectionState.CONNECTED) {
            failScan(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory not ready to scan barcode"));
            return;
        }

        barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);

        if (barcodeComponent == null) {
            reportNoComponent();
            return;
        }

        // From here on the process is driven by these listener callbacks.
        barcodeComponent.startScanner(scanParameters, new StartScanListener() {
            @Override
            public void ready() {
                setState(BarcodeScanStateDetails.WAITING_FOR_SCAN);
            }

            @Override
            public void scan(BarcodeDetails barcodeDetails) {
                BarcodeScanProcessImpl.this.barcodeDetails = barcodeDetails;
                // In SINGLE mode the first scan ends the process: after the idle screen the state
                // becomes COMPLETED without a status event, then the completion event fires. In
                // other modes each scan only sets COMPLETED with a status event, and no completion
                // event fires here.
                if (scanParameters.getScanMode() == BarcodeScanMode.SINGLE) {
                    runAfterIdleScreen(() -> {
                        setStateAndNotify(BarcodeScanStateDetails.COMPLETED, true);
                        notifyCompleted();
                    });
                } else {
                    setState(BarcodeScanStateDetails.COMPLETED);
                }
            }

            @Override
            public void aborted() {
                onScanAborted();
            }

            @Override
            public void failure(MposError error) {
                failScan(error);
            }
        });
    }

    /**
     * The component is fetched again here. If none had been stored, the scanner was never started
     * and its aborted() callback can never arrive, so onScanAborted runs directly; otherwise the
     * process waits for that callback.
     */
    private void abortScanner() {
        if (accessory == null) {
            return;
        }
        boolean hadNoComponent = barcodeComponent == null;
        barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);

        if (barcodeComponent != null) {
            barcodeComponent.abort();
            if (hadNoComponent) {
                onScanAborted();
            }
        } else {
            reportNoComponent();
        }
    }

    /**
     * setState takes its snapshot before the error is recorded, so the status-changed event
     * carries FAILED without the error. The completion snapshot, taken after the idle screen,
     * includes it.
     */
    private void failScan(MposError error) {
        clearAbortFlag();
        setState(BarcodeScanStateDetails.FAILED);
        details.setError(error);
        runAfterIdleScreen(() -> notifyCompleted());

    }

    private void setState(BarcodeScanStateDetails stateDetailsValue) {
        setStateAndNotify(stateDetailsValue, false);
    }

    /**
     * Passing true skips the status-changed event, because the caller fires the completion event
     * itself.
     */
    private void setStateAndNotify(BarcodeScanStateDetails stateDetailsValue, boolean notifyCompleted) {
        details.setStateDetails(stateDetailsValue);
        updateStatusPrompt();
        if (!notifyCompleted) {
            notifyStatusChanged();
        }
    }

    /**
     * The state is set directly, with no status-changed event, so listeners receive only the
     * completion event for an abort.
     */
    private void onScanAborted() {
        clearAbortFlag();
        details.setStateDetails(BarcodeScanStateDetails.ABORTED);
        updateStatusPrompt();

        runAfterIdleScreen(() -> notifyCompleted());
    }

    /**
     * Runs before any snapshot is taken, so each event carries information text that matches its
     * state.
     */
    private void updateStatusPrompt() {
        LocalizationPrompt statusPrompt = BarcodeScanPromptMapper.toPrompt(details.getStateDetailsValue());
        String[] localizationArray = LocalizationStrings.getCenteredLocalizationArray3(statusPrompt);
        details.setInformation(LocalizationStrings.trimAll(localizationArray));
    }

    /**
     * The copy is made on the calling thread before dispatch, so state changes made before the
     * event runs do not alter what the listener sees.
     */
    private void notifyStatusChanged() {
        final BarcodeScanProcessDetailsImpl detailsCopy = new BarcodeScanProcessDetailsImpl(details);
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onStatusChanged(BarcodeScanProcessImpl.this, detailsCopy);
                }
            }
        });
    }

    /**
     * Takes its snapshot the same way, but reports completion instead of a status change.
     */
    private void notifyCompleted() {
        final BarcodeScanProcessDetailsImpl detailsCopy = new BarcodeScanProcessDetailsImpl(details);
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onCompleted(BarcodeScanProcessImpl.this, detailsCopy);
                }
            }
        });
    }

    private void reportNoComponent() {
        // The message includes the current state value to show where the component was missing.
        failScan(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "No barcode component found " + details.getStateDetailsValue()));
    }

    private void clearAbortFlag() {
        abortRequested = false;
    }

    /**
     * For a payment accessory it waits the configured barcode device delay, then asks the display
     * module for the idle screen and runs the callback when that finishes. For any other
     * accessory, including a null one, the callback runs immediately on the current thread.
     */
    private void runAfterIdleScreen(FinishedCallback finishedCallback) {
        if (accessory instanceof PaymentAccessory) {
            PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;

            Task.delay(delayConfig.getBarcodeDeviceDelay())
                    .continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            if (task.isCancelled() && task.isFaulted()) {
                                return null;
                            } else {
                                paymentAccessory.getDisplayModule().displayIdleScreen(new IdleScreenCallback(BarcodeScanProcessImpl.this, finishedCallback));
                                return null;
                            }
                        }
                    });
        } else {
            finishedCallback.onFinished();
        }
    }

    /**
     * Deferred completion work that runAfterIdleScreen runs once the idle screen step is done.
     */
    interface FinishedCallback {
        void onFinished();
    }
}
