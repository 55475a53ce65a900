/*
 * Disconnects from an accessory after a configured delay and reports SUCCESS or FAILED through a
 * StepCallback. If the accessory parameters ask to keep the connection alive and the accessory is
 * not CONNECTED_BUT_UNAVAILABLE, the step ends at once with SUCCESS and no disconnect. Otherwise
 * start stores the accessory and callback and schedules disconnect after a Task delay. The
 * disconnect listener then tears down and reports the module's result.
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

public class DisconnectFromAccessoryStep extends AbstractProcessStep {

    private final AccessoryParameters accessoryParameters;
    private final AccessoryModule accessoryModule;
    private final DelayConfig delayConfig;
    private StepCallback<DisconnectResult> listener;

    private Accessory accessory;

    public DisconnectFromAccessoryStep(final AccessoryParameters accessoryParameters, final AccessoryModule accessoryModule, final DelayConfig delayConfig) {
        // This step never reads a process holder, so null is passed.
        super("DisconnectFromAccessory", null);
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.delayConfig = delayConfig;
    }

    public void start(final Accessory accessory, final StepCallback<DisconnectResult> callback) {
        super.startStep();
        // Keep-alive is honoured only while the accessory is usable; a CONNECTED_BUT_UNAVAILABLE
        // accessory is disconnected even with keep-alive set. On this path the callback is called
        // directly and never stored in listener.
        if (accessoryParameters.isKeepAlive() && (accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE)) {
            Log.i("DisconnectFromAccessory", "accessory params indicate keep alive");
            tearDownStep();
            callback.completed(new DisconnectResult(ResultStatus.SUCCESS));
            return;
        }
        this.accessory = accessory;
        this.listener = callback;

        // disconnect runs in the Task continuation once getDeviceDisconnectDelay has elapsed, so
        // start returns before the disconnect begins.
        Task.delay(delayConfig.getDeviceDisconnectDelay()).continueWith(t -> {
            disconnect();
            return null;
        });

    }

    private void disconnect() {
        ProcessLogger logger = this.logger;
        accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {

            public void handleCompleted(final AccessoryProcessDetails details) {
                // Tear-down comes first and clears the stored accessory; the result then depends
                // only on whether the details carry an error.
                tearDownStep();
                if (details.getError() != null) {
                    DisconnectFromAccessoryStep.this.logger.log("accessory disconnect failure: ", details.getError());
                    listener.completed(new DisconnectResult(ResultStatus.FAILED, details.getError()));
                } else {
                    DisconnectFromAccessoryStep.this.logger.log("accessory disconnect success");
                    listener.completed(new DisconnectResult(ResultStatus.SUCCESS));
                }
            }

            @Override
            public void onCompleted(final Object process, final Object accessory, final Object details) {
                handleCompleted((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(final Object process, final Object accessory, final Object details) {
                // status updates are not used while disconnecting
            }
        });
    }

    @Override
    protected void tearDownStep() {
        // Runs the base tear-down, then drops the accessory reference; the stored callback is
        // kept.
        super.tearDownStep();
        accessory = null;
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
     * Result of the disconnect: SUCCESS, or FAILED with the module's error.
     */
    public static class DisconnectResult extends StepResult {

        public DisconnectResult(final ResultStatus status) {
            this.status = status;
        }

        public DisconnectResult(final ResultStatus status, final MposError error) {
            this.status = status;
            this.error = error;
        }
    }


}
