/*
 * Simulates an accessory link for mocked runs without real hardware. Connect and disconnect each
 * run on a bolts background task, wait a short delay tied to a breakpoint, set the connection
 * state and then notify the listener. The mock configuration's connection behavior decides whether
 * connect succeeds or fails with a busy or not-found error. Outgoing data is discarded.
 */
package io.mpos.shared.mock;

import bolts.Task;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

public class MockCommunicationModule extends CommunicationModule {

    private final MockConfiguration mockConfiguration;

    private final MockDelay mockDelay;

    public MockCommunicationModule(MockConfiguration mockConfiguration, AccessoryParameters accessoryParameters, MockDelay mockDelay) {
        super(accessoryParameters);
        this.mockConfiguration = mockConfiguration;
        this.mockDelay = mockDelay;
    }

    @Override
    public void sendData(byte[] bytes) {
        // Not implemented
    }

    @Override
    public void connect(CommunicationDelegate miuraPaymentAccessory, final SuccessFailureListener listener) {
        // Work runs on a background task, so connect returns at once and the listener is called
        // later from another thread.
        Task.callInBackground(()-> {
            mockDelay.waitDelayShort(Breakpoint.CONNECT);

            final MockConfiguration.AccessoryConnectionBehavior accessoryConnectionBehavior = mockConfiguration.getAccessoryConnectionBehavior();
            // Only SUCCESS, BUSY and NOT_FOUND are handled; for any other behavior the state is
            // left unchanged and the listener is never called.
            switch (accessoryConnectionBehavior) {
                case SUCCESS:
                    setConnectionState(AccessoryConnectionState.CONNECTED);
                    listener.onSuccess(null);
                    break;
                case BUSY:
                    setConnectionState(AccessoryConnectionState.DISCONNECTED);
                    listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock AccessortConnectionBehaviour.BUSY"));
                    break;
                case NOT_FOUND:
                    setConnectionState(AccessoryConnectionState.DISCONNECTED);
                    listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "Mock AccessortConnectionBehaviour.NOT_FOUND"));
                    break;
                default:
                    break;
            }
            return null;
        });
    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        // Disconnect ignores the configured behavior: it always ends in DISCONNECTED and reports
        // success after the short delay.
        Task.callInBackground(()-> {
            mockDelay.waitDelayShort(Breakpoint.DISCONNECT);
            setConnectionState(AccessoryConnectionState.DISCONNECTED);
            listener.onSuccess(null);
            return null;
        });
    }
}
