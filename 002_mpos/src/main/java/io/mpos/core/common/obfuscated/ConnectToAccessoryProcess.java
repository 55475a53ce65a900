/*
 * Connects the payment accessory described by the parameters and reports progress through an
 * AccessoryConnectListener, fired on the event dispatcher. start() takes one of three paths: if
 * the matching accessory is already connected it completes at once; if another accessory is
 * connected it disconnects that one through the module and then connects; otherwise it connects
 * directly. connect() registers the ConnectionStateObserver, whose callbacks drive completion,
 * retry, failure or abort. The completed flag lets only the first terminal outcome reach the
 * listener. The lock guards the accessory field, which is read and written from provider callbacks
 * and dispatcher tasks.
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

/**
 * Process that connects a payment accessory with given parameters.
 * <p>Holds the implementation to connect to an accessory and uses
 * all the necessary methods for connecting and disconnecting.
 * </p>
 *
 */
public class ConnectToAccessoryProcess implements StartableAccessoryProcess {

    private final DefaultAccessoryModule accessoryModule;
    private final Provider provider;
    private final EventDispatcher eventDispatcher;
    private AccessoryConnectListener connectListener;
    private AccessoryConnectionStateListener connectionStateListener;
    private Accessory accessory;
    /**
     * Guards reads and writes of the accessory field shared with observer callbacks and dispatched
     * status notifications.
     */
    private final Object lock = new Object();
    private final AccessoryParameters parameters;
    private AccessoryProcessDetails details;
    /**
     * Checked before each connect, disconnect and retry step, so an abort request turns the next
     * step into abort().
     */
    private boolean abortRequested;
    /**
     * Guard for abort(), complete() and fail(): only the first of them to run builds final details
     * and notifies.
     */
    private boolean completed;
    private boolean reconnectCancelled;
    /**
     * When true, an ACCESSORY_NOT_FOUND failure fails the process instead of scheduling a retry.
     */
    private boolean noRetry;

    public ConnectToAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule, AccessoryParameters parameters, AccessoryConnectListener connectListener) {
        // The observer is created before the provider check, so it exists even if construction
        // throws.
        this.connectionStateListener = new ConnectionStateObserver();
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        this.provider = provider;
        this.eventDispatcher = eventDispatcher;
        this.accessoryModule = accessoryModule;
        this.parameters = parameters;
        this.connectListener = connectListener;
    }

    public ConnectToAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule, AccessoryParameters parameters, AccessoryConnectListener connectListener, boolean noRetry) {
        this(provider, eventDispatcher, accessoryModule, parameters, connectListener);
        this.noRetry = noRetry;
    }

    public void start() {
        Log.i("ConnectToAccessoryProcess", "Requesting connect to accessory: " + parameters);
        // Clears the terminal guard so that one of complete(), fail() or abort() can report for
        // this run.
        completed = false;

        // The requested accessory is already connected: no CONNECTING status is sent, and the
        // process completes with that accessory.
        if (accessoryModule.isConnected(parameters)) {
            synchronized (lock) {
                accessory = accessoryModule.getConnectedAccessory(parameters);
            }
            complete();
        } else if (accessoryModule.isConnected()) {
            updateDetails(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            disconnectAndConnect(accessoryModule.getConnectedAccessory());
        } else {
            updateDetails(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            connect();
        }
    }

    @Override
    public boolean requestAbort() {
        if (!canBeAborted()) {
            return false;
        }

        // The flag is set before cancelling, so a pending disconnect callback or retry delay ends
        // in abort() rather than a new connect.
        abortRequested = true;
        cancelConnect();

        return true;
    }

    @Override
    public boolean canBeAborted() {
        // Before the first details update, details is null, which counts as not finished, so a
        // freshly created process can be aborted.
        return !abortRequested && !isProcessFinished();
    }

    /**
     * Returns the current details of this process.
     *
     * @return the process details
     */
    public AccessoryProcessDetails getDetails() {
        return details;
    }

    private boolean isProcessFinished() {
        if (details != null) {
            switch ((AccessoryProcessDetailsState) details.getState()) {
                case CREATED:
                case UPDATING_ACCESSORY:
                case CONNECTING_TO_ACCESSORY:
                    return false;
                case ABORTED:
                case COMPLETED:
                case FAILED:
                    return true;
            }
        }
        return false;
    }

    private void connect() {
        // connect() can also run after a disconnect or a retry delay, so the abort flag is checked
        // again here.
        if (abortRequested) {
            abort();
        } else {
            Log.i("ConnectToAccessoryProcess", "Connecting to accessory");
            // The observer is registered before the connect request, and the returned accessory is
            // stored under the lock, so isCurrentAccessory compares callbacks against it.
            provider.addAccessoryConnectionStateListener(connectionStateListener);
            synchronized (lock) {
                accessory = provider.connectToAccessory(parameters);

            }
        }
    }

    private void cancelConnect() {
        Log.i("ConnectToAccessoryProcess", "Requesting cancellation for accessory connect");
        synchronized (lock) {
            // Uses whatever accessory is stored; during a disconnect-then-connect no connect has
            // been issued yet, so it may still be the value from an earlier run or unset.
            provider.cancelConnectToAccessory(accessory);
        }
    }

    private void disconnectAndConnect(Accessory accessory) {
        if (abortRequested) {
            abort();
        } else {
            Log.i("ConnectToAccessoryProcess", "Disconnecting existing accessory and connecting to a new one");

            accessoryModule.internalDisconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
                @Override
                public void onStatusChanged(Object process, Object accessory, Object details) {
                    //this implementation doesn't need that
                }

                @Override
                public void onCompleted(Object process, Object accessory, Object details) {
                    // A failed disconnect fails the whole process with its error; any other
                    // outcome proceeds to connect().
                    handleDisconnect((AccessoryProcessDetails) details);
                }

                void handleDisconnect(AccessoryProcessDetails details) {
                    if (details.getState() == AccessoryProcessDetailsState.FAILED) {
                        fail(details.getError());
                    } else {
                        connect();
                    }
                }
            });
        }
    }

    /**
     * Each retry detaches the observer, waits a delay chosen by connection type on a background
     * thread, rechecks both flags, and then calls connect() on the dispatcher, which attaches the
     * observer again. Example: a TCP accessory waits 5000 ms before each new attempt.
     */
    private void retryConnect() {
        if (reconnectCancelled) {
            Log.i("ConnectToAccessoryProcess","retry accessory connection skipped, reconnectCancelled flag turned on");
            return;
        }
        if (abortRequested) {
            abort();
        } else {
            updateDetails(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING);
            provider.removeAccessoryConnectionStateListener(connectionStateListener);
            long delay = getRetryDelay(parameters.getAccessoryConnectionType());

            Task.callInBackground(() -> {
                Thread.sleep(delay);
                return null;
            }).continueWith(task1 -> {
                // The flags are checked again after the delay, because cancelReconnect() or
                // requestAbort() may have been called while the thread slept.
                if (reconnectCancelled) {
                    Log.i("ConnectToAccessoryProcess","retry accessory connection skipped, reconnectCancelled flag turned on");
                } else if (abortRequested) {
                    abort();
                } else {
                    eventDispatcher.fire( () -> {
                        connect();

                    });
                }
                return null;
            });
        }
    }

    private void abort() {
        if (completed) {
            return;
        }

        completed = true;
        // An aborted process reports no accessory, and neither does a failed one.
        details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED, null);
        notifyCompleted(null, details);
    }

    private void complete() {
        if (completed) {
            return;
        }

        completed = true;
        details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);
        // Reads the accessory under the lock so the value passed on is the one last set by start()
        // or the connect-success callback.
        synchronized (lock) {
            notifyCompleted(accessory, details);
        }

    }

    private void fail(MposError error) {
        if (completed) {
            return;
        }

        completed = true;
        details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error);
        notifyCompleted(null, details);
    }

    private void updateDetails(AccessoryProcessDetailsStateDetails stateDetails) {
        details = createDetails(stateDetails, null);
        notifyStatusChanged(details);
    }

    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetails, MposError error) {
        AccessoryProcessDetailsState state = AccessoryProcessDetailsMapper.statusFor(stateDetails);
        String[] info = InformationHelper.trimAll(InformationHelper.trimAll(AccessoryProcessDetailsMapper.information(stateDetails)));

        return new DefaultAccessoryProcessDetails(state, stateDetails, info, error);
    }

    /**
     * Removes the observer so no later provider events reach this process. The listener gets
     * onStatusChanged, then onCompleted, then is cleared, so it hears no further status updates.
     */
    private void notifyCompleted(Accessory accessory, AccessoryProcessDetails details) {
        String msg = "accessory connection complete: " + details;

        provider.removeAccessoryConnectionStateListener(connectionStateListener);
        if (connectListener != null) {
            eventDispatcher.fire(() -> {
                connectListener.onStatusChanged(ConnectToAccessoryProcess.this, accessory, details);
                connectListener.onCompleted(ConnectToAccessoryProcess.this, accessory, details);
                connectListener = null;
            });
        }
    }

    private void notifyStatusChanged(AccessoryProcessDetails details) {
        String msg = "accessory connection status changed: " + details;

        if (connectListener != null) {
            // The accessory is read when the task runs, not when it is queued, so the status
            // carries the accessory current at delivery.
            eventDispatcher.fire(() -> {
                Accessory accessory;

                synchronized (lock) {
                    accessory = ConnectToAccessoryProcess.this.accessory;
                }

                connectListener.onStatusChanged(ConnectToAccessoryProcess.this, accessory, details);
            });
        }
    }

    // Only a missing accessory is retried, and only if retries are allowed
    private void handleConnectError(MposError error) {
        if (error.getErrorType() == ErrorType.ACCESSORY_NOT_FOUND && !noRetry) {
            // There is no attempt limit: each ACCESSORY_NOT_FOUND failure loops through
            // retryConnect() and connect() again until success, another error, abort or
            // cancelReconnect().
            retryConnect();
        } else {
            fail(error);
        }
    }

    private boolean isCurrentAccessory(Accessory accessory) {
        synchronized (lock) {
            // Returns false while no accessory is stored, so callbacks arriving then are ignored
            // as non-current.
            return this.accessory != null && this.accessory.equals(accessory);
        }
    }

    /**
     * Cancel reconnect to an accessory.
     */
    public void cancelReconnect() {
        // Only stops retries that have not yet run; a connect attempt already in flight still
        // reports through the observer.
        this.reconnectCancelled = true;
    }

    /**
     * Gets the retry delay of trying to reconnect to an accessory.
     *
     * @param type connection type of the accessory
     * @return milliseconds
     */
    public static long getRetryDelay(AccessoryConnectionType type) {
        // Example: TCP and SERIAL_PORT wait 5000 ms; BONJOUR, EXTERNAL_ACCESSORY and UNKNOWN wait
        // 1000 ms; any other type retries with no delay.
        switch (type) {
            case TCP:
            case SERIAL_PORT:
                return 5000;
            case BONJOUR:
            case EXTERNAL_ACCESSORY:
            case UNKNOWN:
                return 1000;
            default:
                return 0;
        }
    }

    private class ConnectionStateObserver implements AccessoryConnectionStateListener {

        public void onAccessoryConnectSuccess(Accessory accessory) {
            synchronized (lock) {
                // Events for another accessory, such as one left over from an earlier connect, are
                // logged and dropped.
                if (!isCurrentAccessory(accessory)) {
                    Log.w("ConnectToAccessoryProcess", "Received connected for non-current accessory, current accessory is: " + ConnectToAccessoryProcess.this.accessory + " but given: " + accessory);
                    return;
                }

                Log.i("ConnectToAccessoryProcess", "connected to accessory: " + accessory.getFamily() + ":" + accessory.getAccessoryDetails().getSerialNumber());
                // Stores the instance delivered by the callback, which equals the stored one but
                // may be a different object.
                ConnectToAccessoryProcess.this.accessory = accessory;
            }
            complete();
        }

        public void onAccessoryDisconnectSuccess(Accessory accessory) {
            //not needed here

        }

        public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
            //not needed here
        }

        public void onAccessoryConnectFailure(MposError error) {
            Log.i("ConnectToAccessoryProcess", "error connecting to accessory: " + error);
            handleConnectError(error);
        }

        /**
         * Cancellation is confirmed only through this callback, so requestAbort() reaches ABORTED
         * here, provided the accessory matches.
         */
        public void onAccessoryCancelConnectSuccess(Accessory accessory) {
            if (!isCurrentAccessory(accessory)) {
                Log.w("ConnectToAccessoryProcess", "Received cancelled connect for non-current accessory");
                return;
            }

            Log.i("ConnectToAccessoryProcess", "cancelled connecting to accessory");
            abort();
        }

        public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
            // A failed cancel is only logged: the process keeps waiting for its connect result,
            // even though abortRequested is set.
            Log.i("ConnectToAccessoryProcess", "cancelling connect to accessory failed: " + error);
        }
    }
}
