/*
 * Connects to the accessory described by the parameters and reports progress and the outcome to an
 * AccessoryConnectListener through the event dispatcher. start() either reuses a matching
 * accessory that is already connected, disconnects a different connected accessory first, or
 * connects directly. Results come back through AccessoryConnectionStateHandler, which is
 * registered on the provider. A success completes the process. ACCESSORY_NOT_FOUND schedules a
 * delayed retry unless retries are disabled or cancelled, and any other error fails the process. A
 * confirmed cancel aborts it. The finished flag, checked under lock, lets only the first of
 * complete, fail or abort report, and the listener is dropped after that report. requestAbort sets
 * aborted, which every connect step checks first.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class ConnectToAccessoryProcess implements StartableAccessoryProcess {

    private final DefaultAccessoryModule defaultModule;
    private final Provider provider;
    private final EventDispatcher eventDispatcher;

    /**
     * Cleared inside the completion dispatch, so any status update fired later is dropped.
     */
    private AccessoryConnectListener connectListener;
    private final AccessoryParameters parameters;
    /**
     * Added in connectAccessory and removed before each retry wait and on completion, so it is
     * never registered twice.
     */
    private AccessoryConnectionStateListener connectionStateListener = new AccessoryConnectionStateHandler();
    /**
     * Guarded by lock. It holds the object returned by connectToAccessory, and callbacks for any
     * other accessory are rejected by comparison with it.
     */
    private Accessory accessory;
    private final Object lock = new Object();

    /**
     * The latest snapshot, replaced on every state change; isFinished and getDetails read it.
     */
    private AccessoryProcessDetails details;
    /**
     * Switches to true once, inside lock, on the first terminal outcome.
     */
    private volatile boolean finished;
    private volatile boolean aborted;
	/**
	 * Defaults to false, so retries happen unless the six-argument constructor disables them.
	 */
	private boolean retryDisabled;
    /**
     * Stops pending and future retries only; it does not cancel a connect attempt already in
     * progress.
     */
    private volatile boolean reconnectCancelled;

    public ConnectToAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule defaultModule, AccessoryParameters parameters, AccessoryConnectListener connectListener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        this.provider = provider;
        this.eventDispatcher = eventDispatcher;
        this.defaultModule = defaultModule;
        this.parameters = parameters;
        this.connectListener = connectListener;
    }
    
    public ConnectToAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule defaultModule, AccessoryParameters parameters, AccessoryConnectListener connectListener, boolean retryDisabled) {
        this(provider, eventDispatcher, defaultModule, parameters, connectListener);
        this.retryDisabled = retryDisabled;
    }

    @Override
    public void start() {
        Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "Requesting connect to accessory: " + parameters);
        // Resets the terminal guard, so completeConnect, failProcess or abortProcess can each
        // report once for this run.
        finished = false;
        if (defaultModule.isConnected(parameters)) {
            synchronized (lock) {
                accessory = defaultModule.getConnectedAccessory(parameters);
            }
            // When an equal accessory is already connected, no CONNECTING state is posted; the
            // process completes at once with that accessory.
            completeConnect();
        } else if (defaultModule.isConnected()) {
            notifyStateChange(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            // Another accessory is connected, so it is disconnected before this one is connected.
            disconnectThenConnect(defaultModule.getConnectedAccessory());
        } else {
            notifyStateChange(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            connectAccessory();
        }
    }

    @Override
    public boolean requestAbort() {
        if (!canBeAborted()) {
            return false;
        }
        aborted = true;
        // The aborted flag is set first, so a connect step that has not started yet aborts instead
        // of running even if the cancel request reaches no accessory.
        cancelConnect();
        return true;
    }

    @Override
    public boolean canBeAborted() {
        // False once abort has been requested or the details reach ABORTED, COMPLETED or FAILED.
        return !aborted && !isFinished();
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        return details;
    }

    private boolean isFinished() {
        // No state has been posted yet, which happens on the direct-completion path until
        // completeConnect sets details.
        if (details == null) {
            return false;
        }
        switch (details.getState()) {
            case ABORTED:
            case COMPLETED:
            case FAILED:
                return true;
            case CREATED:
            case CONNECTING_TO_ACCESSORY:
            case UPDATING_ACCESSORY:
            default:
                return false;
        }
    }

    private void connectAccessory() {
        if (aborted) {
            abortProcess();
            return;
        }
        Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "Connecting to accessory");
        // The listener is added before the connect request, so a result reported during
        // connectToAccessory is not missed.
        provider.addAccessoryConnectionStateListener(connectionStateListener);
        synchronized (lock) {
            accessory = provider.connectToAccessory(parameters);
        }
    }

    private void cancelConnect() {
        Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "Requesting cancellation for accessory connect");
        synchronized (lock) {
            // The accessory may still be null if the connect request has not been made yet; in
            // that case the aborted flag ends the process at the next step.
            provider.cancelConnectToAccessory(accessory);
        }
    }

    private void disconnectThenConnect(Accessory accessory) {
        if (aborted) {
            abortProcess();
            return;
        }
        Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "Disconnecting existing accessory and connecting to a new one");
        defaultModule.internalDisconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
            public void handleDisconnect(AccessoryProcessDetails details) {
                // A failed disconnect fails the whole process; any other outcome goes on to
                // connect the requested accessory.
                if (details.getState() == AccessoryProcessDetailsState.FAILED) {
                    failProcess(details.getError());
                    return;
                }
                connectAccessory();
            }

            @Override
            public void onCompleted(Object sender, Object result, Object details) {
                handleDisconnect((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object sender, Object result, Object details) {
                // ignore, we do not care about status updates of an accessory disconnect triggered by this process
            }
        });
    }

    private void retryConnect() {
        // Checked again after the delay, because either flag can change while the background
        // thread sleeps.
        if (reconnectCancelled) {
            Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "retry accessory connection skipped, reconnectCancelled flag turned on");
            return;
        }
        if (aborted) {
            abortProcess();
            return;
        }
        notifyStateChange(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING);
        // The listener is removed while waiting and added again by connectAccessory, which keeps a
        // single registration.
        provider.removeAccessoryConnectionStateListener(connectionStateListener);
        // For example, TCP gives 5000 ms and BONJOUR gives 1000 ms; connection types not listed
        // give 0.
        long retryDelay = getRetryDelay(parameters.getAccessoryConnectionType());
        // The sleep runs on a background task so the caller is not blocked. The follow-up connect
        // is fired on the event dispatcher, the same place other work of this process runs.
        Task.callInBackground(() -> {
            Thread.sleep(retryDelay);
            return null;
        })
                .continueWith(task -> {
                    if (reconnectCancelled) {
                        Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "retry accessory connection skipped, reconnectCancelled flag turned on");
                        return null;
                    }
                    if (aborted) {
                        abortProcess();
                        return null;
                    }
                    eventDispatcher.fire(() -> connectAccessory());
                    return null;
                });
    }

    private void abortProcess() {
        // Whichever of abort, complete or fail takes the lock first wins; the later ones return
        // without notifying.
        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
        }

        details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED, null);
        notifyCompleted(null, details);
    }

    private void completeConnect() {
        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
        }

        details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);
        // The lock is held while the accessory field is read, so the reported accessory cannot be
        // replaced by a concurrent connect callback.
        synchronized (lock) {
            notifyCompleted(accessory, details);
        }
    }

    private void failProcess(MposError error) {
        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
        }

        details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error);
        notifyCompleted(null, details);
    }

    private void notifyStateChange(AccessoryProcessDetailsStateDetails stateDetails) {
        details = createDetails(stateDetails, null);
        notifyStatusChanged(details);
    }

    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetails, MposError error) {
        // The coarse state is derived from the detailed state, and the information strings come
        // from AccessoryProcessStates.
        AccessoryProcessDetailsState state = AccessoryProcessStates.stateFor(stateDetails);
        String[] information = Strings2.trimAll(Strings2.trimAll(AccessoryProcessStates.informationFor(stateDetails)));
        return new DefaultAccessoryProcessDetails(state, stateDetails, information, error);
    }

    private void notifyCompleted(Accessory accessory, AccessoryProcessDetails details) {
        String message = "accessory connection complete: " + details;
        // The listener is removed before dispatching, so later provider callbacks cannot affect a
        // finished process.
        provider.removeAccessoryConnectionStateListener(connectionStateListener);
        if (connectListener != null) {
            // onStatusChanged is called before onCompleted, so listeners see the final state both
            // ways. The listener is then released.
            eventDispatcher.fire(() -> {
                connectListener.onStatusChanged(ConnectToAccessoryProcess.this, accessory, details);
                connectListener.onCompleted(ConnectToAccessoryProcess.this, accessory, details);
                connectListener = null;
            });
        }
    }

    private void notifyStatusChanged(AccessoryProcessDetails details) {
        String message = "accessory connection status changed: " + details;
        if (connectListener != null) {
            eventDispatcher.fire(() -> {
                Accessory currentAccessory;
                // The accessory is read when the event runs, not when it was queued, so the latest
                // connected instance is reported.
                synchronized (lock) {
                    currentAccessory = accessory;
                }
                connectListener.onStatusChanged(ConnectToAccessoryProcess.this, currentAccessory, details);
            });
        }
    }

    private void handleConnectError(MposError error) {
        // Example: ACCESSORY_NOT_FOUND with retries enabled leads to a wait of getRetryDelay and
        // another attempt. A timeout error, or ACCESSORY_NOT_FOUND with retryDisabled true, fails
        // the process.
        if (error.getErrorType() == ErrorType.ACCESSORY_NOT_FOUND && retryDisabled == false) {
            // retry accessory
            retryConnect();
        } else {
            // simply fail for all other errors
            failProcess(error);
        }
    }

    private boolean isCurrentAccessory(Accessory comparison) {
        synchronized (lock) {
            // When no connect has been requested yet, every comparison is false.
            return accessory != null && accessory.equals(comparison);
        }
    }
    
    public void cancelReconnect() {
        reconnectCancelled = true;
    }

    private class AccessoryConnectionStateHandler implements AccessoryConnectionStateListener {
        @Override
        public void onAccessoryConnectSuccess(Accessory accessory) {
            // isCurrentAccessory locks the same monitor again, which Java allows because intrinsic
            // locks are reentrant.
            synchronized (lock) {
                if (!isCurrentAccessory(accessory)) {
                    Log.w(ConnectToAccessoryProcess.class.getSimpleName(), "Received connected for non-current accessory, current accessory is: " + ConnectToAccessoryProcess.this.accessory + " but given: " + accessory);
                    return;
                }
                Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "connected to accessory: " + accessory.getFamily() + ":" + accessory.getAccessoryDetails().getSerialNumber());
                // The instance from the callback replaces the stored one; by this point the two
                // are equal.
                ConnectToAccessoryProcess.this.accessory = accessory;
            }

            // Called outside the lock; completeConnect takes the lock itself for its guard.
            completeConnect();
        }

        @Override
        public void onAccessoryConnectFailure(MposError error) {
            Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "error connecting to accessory: " + error);

            handleConnectError(error);
        }

        @Override
        public void onAccessoryDisconnectSuccess(Accessory accessory) {
            // ignore
        }

        @Override
        public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
            // ignore
        }

        @Override
        public void onAccessoryCancelConnectSuccess(Accessory accessory) {
            if (!isCurrentAccessory(accessory)) {
                Log.w(ConnectToAccessoryProcess.class.getSimpleName(), "Received cancelled connect for non-current accessory");
                return;
            }
            Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "cancelled connecting to accessory");
            // The cancel was confirmed for the accessory in use, so the process ends as ABORTED.
            abortProcess();
        }

        @Override
        public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
            // Only logged; the process stays open until a connect success or failure arrives.
            Log.i(ConnectToAccessoryProcess.class.getSimpleName(), "cancelling connect to accessory failed: " + error);
        }
    }

    /**
     * Returns the duration in milliseconds during which we'll pause between two automatic reconnect attempts if appropriate, for a given connection type.
     */
    public static long getRetryDelay(AccessoryConnectionType connectionType) {
        // A null connection type throws NullPointerException when the switch runs.
        switch (connectionType) {
            case UNKNOWN:
            case BONJOUR:
            case EXTERNAL_ACCESSORY:
                return 1000;
            case TCP:
            case SERIAL_PORT:
                return 5000;
            default:
                return 0;
        }
    }
}
