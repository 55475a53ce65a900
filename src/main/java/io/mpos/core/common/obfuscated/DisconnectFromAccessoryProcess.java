/*
 * Disconnects one accessory and reports the outcome to an AccessoryDisconnectListener2 through the
 * event dispatcher. start first asks the accessory module whether the accessory is connected and
 * fails with ACCESSORY_ALREADY_DISCONNECTED if it is not. Otherwise it reports
 * DISCONNECTING_FROM_ACCESSORY, registers a connection state listener on the provider and asks the
 * provider to disconnect. The provider's disconnect success or failure callback builds the final
 * details and removes the listener. It then fires status and completion to the client listener,
 * which is released afterwards. Aborting is not supported.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class DisconnectFromAccessoryProcess implements StartableAccessoryProcess {

    private final Provider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    private final Accessory accessory;
    private AccessoryProcessDetails details;

    private AccessoryDisconnectListener2 disconnectListener;

    /**
     * Only the two disconnect callbacks act; connect and cancel-connect events are ignored. It is
     * registered just before the disconnect request and removed in finish.
     */
    private AccessoryConnectionStateListener connectionStateListener = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnectSuccess(final Accessory accessory) {
        }

        @Override
        public void onAccessoryConnectFailure(final MposError error) {
        }

        @Override
        public void onAccessoryDisconnectSuccess(final Accessory accessory) {
            Log.i("DisconnectFromAccessoryProcess", "accessory disconnection success");
            completeDisconnect();
        }

        @Override
        public void onAccessoryDisconnectFailure(final Accessory accessory, final MposError error) {
            Log.i("DisconnectFromAccessoryProcess", "accessory disconnection failed");
            failWithError(error);
        }

        @Override
        public void onAccessoryCancelConnectSuccess(Accessory accessory) {

        }

        @Override
        public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {

        }
    };

    /**
     * Fails fast without a provider; the remaining arguments are stored as given, and the
     * disconnect listener may be null.
     */
    public DisconnectFromAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule, Accessory accessory, AccessoryDisconnectListener2 disconnectListener) {
        if(provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        this.provider = provider;
        this.eventDispatcher = eventDispatcher;
        this.accessoryModule = accessoryModule;
        this.accessory = accessory;
        this.disconnectListener = disconnectListener;
    }

    @Override
    public void start() {
        Log.i("DisconnectFromAccessoryProcess", "requesting accessory disconnection");
        // When the accessory is not connected, the process fails at once without registering the
        // listener or calling the provider.
        if (!this.accessoryModule.isConnected(accessory)) {
            failWithError(new DefaultMposError(ErrorType.ACCESSORY_ALREADY_DISCONNECTED, "accessory not connected"));
            return;
        }
        disconnectAccessory();
    }

    private void disconnectAccessory() {
        Log.i("DisconnectFromAccessoryProcess", "disconnecting accessory");
        updateStatus(AccessoryProcessDetailsStateDetails.DISCONNECTING_FROM_ACCESSORY);
        // Registered before the disconnect request, so a result the provider reports during
        // disconnectFromAccessory still reaches the process.
        provider.addAccessoryConnectionStateListener(connectionStateListener);
        provider.disconnectFromAccessory(accessory);
    }

    /**
     * Stores the new details for getDetails and reports status only; completion is left to finish.
     */
    private void updateStatus(AccessoryProcessDetailsStateDetails stateDetails) {
        AccessoryProcessDetails statusDetails = createDetails(stateDetails, null);
        this.details = statusDetails;
        reportStatus(statusDetails);
    }

    private void failWithError(final MposError error) {
        AccessoryProcessDetails failedDetails = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error);
        this.details = failedDetails;
        finish(failedDetails);
    }

    private void completeDisconnect() {
        AccessoryProcessDetails completedDetails = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);
        this.details = completedDetails;
        finish(completedDetails);
    }

    /**
     * The provider listener is removed first. The dispatched task then sends onStatusChanged with
     * the final details, followed by onCompleted, and clears the client listener. After that,
     * reportStatus and finish find no listener and send nothing.
     */
    private void finish(final AccessoryProcessDetails details) {
        String message = "accessory disconnection complete: " + details;
        provider.removeAccessoryConnectionStateListener(connectionStateListener);
        if (disconnectListener != null) {
            eventDispatcher.fire(() -> {
                disconnectListener.onStatusChanged(DisconnectFromAccessoryProcess.this, accessory, details);
                disconnectListener.onCompleted(DisconnectFromAccessoryProcess.this, accessory, details);
                disconnectListener = null;
            });
        }
    }

    private void reportStatus(final AccessoryProcessDetails details) {
        String message = "accessory connection status changed: " + details;
        // The null test runs now, but the dispatched task reads the listener field again when it
        // executes.
        if (disconnectListener != null) {
            eventDispatcher.fire(() -> disconnectListener.onStatusChanged(DisconnectFromAccessoryProcess.this, accessory, details));
        }
    }


    /**
     * The coarse state and the information lines are both derived from the detailed state through
     * AccessoryProcessStates; the lines are trimmed with Strings2.trimAll.
     */
    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails details, MposError error) {
        AccessoryProcessDetailsState state = AccessoryProcessStates.stateFor(details);
        String[] information = Strings2.trimAll(Strings2.trimAll(AccessoryProcessStates.informationFor(details)));
        return new DefaultAccessoryProcessDetails(state, details, information, error);
    }

    @Override
    public boolean requestAbort() {
        // we do not support abort
        return false;
    }

    @Override
    public boolean canBeAborted() {
        // we do not support abort
        return false;
    }
    @Override
    public AccessoryProcessDetails getDetails() {
        return this.details;
    }
}
