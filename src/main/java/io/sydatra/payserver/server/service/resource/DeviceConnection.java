/*
 * Tracks whether a device is connected by holding the provider it was connected through; a null
 * provider means disconnected.
 */
package io.sydatra.payserver.server.service.resource;

import io.sydatra.payserver.server.service.sdk.SdkAccessoryModuleProvider;

public class DeviceConnection {
    private SdkAccessoryModuleProvider connectedAccessoryModuleProvider;

    public void setConnectedVia(SdkAccessoryModuleProvider connectedProvider) {
        this.connectedAccessoryModuleProvider = connectedProvider;
    }

    public void setDisconnected() {
        this.connectedAccessoryModuleProvider = null;
    }

    public boolean isConnected() {
        return connectedAccessoryModuleProvider != null;
    }

    /**
     * Returns null while disconnected, so check isConnected before using the provider.
     */
    public SdkAccessoryModuleProvider getSdkAccessoryModuleProvider() {
        return connectedAccessoryModuleProvider;
    }
}
