/*
 * Provider that only records that a disconnect was requested and reports completion at once with
 * no error.
 */
package io.sydatra.payserver.server.service.sdk;

import io.sydatra.payserver.server.service.sdk.listener.DisconnectDeviceListener;

public class MockSdkAccessoryModuleProvider implements SdkAccessoryModuleProvider {

    private boolean disconnectCalled;

    @Override
    public void disconnectDevice(DisconnectDeviceListener listener) {
        disconnectCalled = true;
        // Calling back inline with null means callers see success before disconnectDevice returns.
        listener.onCompleted(null);
    }

    public boolean isDisconnectCalled() {
        return disconnectCalled;
    }
}
