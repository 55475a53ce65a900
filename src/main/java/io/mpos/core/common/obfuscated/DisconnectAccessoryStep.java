/*
 * Disconnects an accessory after a configured delay, unless the accessory parameters ask to keep
 * the connection alive. start either reports SUCCESS at once or stores the accessory and callback
 * and schedules disconnect through bolts Task.delay. disconnect hands an
 * AccessoryDisconnectListener2 to the AccessoryModule, and its completion handler calls tearDown
 * before reporting SUCCESS or FAILED. The accessory field is set in start and cleared in tearDown,
 * so it only holds a value while a disconnect is pending.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.config.DelayConfig;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcessDetails;

/**
 * Common functionality for disconnecting from an accessory.
 */
public class DisconnectAccessoryStep extends BaseProcessStep {

    private final AccessoryParameters accessoryParameters;
    private final AccessoryModule accessoryModule;
    /**
     * Stored only on the delayed path; the keep-alive shortcut reports through the callback
     * parameter instead.
     */
    private CompletionCallback<DisconnectResult> listener;
    private Accessory accessory;
    /**
     * Supplies the wait before disconnecting, through getDeviceDisconnectDelay.
     */
    private final DelayConfig bundle;

    public DisconnectAccessoryStep(AccessoryParameters accessoryParameters, AccessoryModule accessoryModule, DelayConfig bundle) {
        super("DisconnectFromAccessory", null);
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.bundle = bundle;
    }

    public void start(Accessory accessory, final CompletionCallback<DisconnectResult> listener) {
        super.begin();
        // Keep-alive is ignored when the accessory reports CONNECTED_BUT_UNAVAILABLE, so such an
        // accessory is disconnected anyway. For example, keepAlive true with state CONNECTED skips
        // the disconnect and reports SUCCESS, while keepAlive true with CONNECTED_BUT_UNAVAILABLE
        // waits and then disconnects.
        if (this.accessoryParameters.isKeepAlive() && accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            Log.i("DisconnectFromAccessory", "accessory params indicate keep alive");
            tearDown();
            listener.completed(new DisconnectResult(ResultStatus.SUCCESS));
            return;
        }

        // Both fields must be set before scheduling, because the delayed continuation and the
        // disconnect listener read them and not the method parameters.
        this.accessory = accessory;
        this.listener = listener;
        // The continuation runs after the delay whatever the outcome of the delay task, and its
        // result is ignored.
        Task.delay(bundle.getDeviceDisconnectDelay())
                .continueWith(requestTask -> {
                    disconnect();
                    return null;
                });
    }

    private void disconnect() {
        accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
            public void onDisconnectCompleted(AccessoryProcessDetails details) {
                // tearDown runs before the callback, so the accessory field is already null when
                // the caller receives the result.
                DisconnectAccessoryStep.this.tearDown();

                // A non-null error on the details decides FAILED; any other completion counts as
                // SUCCESS.
                if (details.getError() != null) {
                    stepName.logWithError("accessory disconnect failure: ", details.getError());
                    listener.completed(new DisconnectResult(ResultStatus.FAILED, details.getError()));
                } else {
                    stepName.log("accessory disconnect success");
                    listener.completed(new DisconnectResult(ResultStatus.SUCCESS));
                }
            }

            @Override
            public void onCompleted(Object process, Object accessory, Object details) {
                // The module reports through the generic callback, and the details are cast on the
                // assumption that they are AccessoryProcessDetails.
                onDisconnectCompleted((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object process, Object accessory, Object details) {
                // do nothing
            }
        });
    }

    @Override
    protected void tearDown() {
        super.tearDown();
        // Only the accessory is cleared; listener keeps its last value.
        this.accessory = null;
    }

    @Override
    public String toString() {
        return "DisconnectFromAccessoryStep{" +
                "accessoryParameters=" + accessoryParameters +
                ", accessoryModule=" + accessoryModule +
                ", listener=" + listener +
                ", accessory=" + accessory +
                '}';
    }

    /**
     * Carries only a status and, on failure, the module's error.
     */
    public static class DisconnectResult extends StepResult {

        public DisconnectResult(ResultStatus completedSuccess) {
            status = completedSuccess;
        }

        public DisconnectResult(ResultStatus failed, MposError error) {
            status = failed;
            this.error = error;
        }
    }
}
