/*
 * Adapts an AccessoryModule, fixed at construction, to SdkAccessoryModuleProvider; disconnecting
 * logs, then passes the listener's onCompleted to the module as its callback.
 */
package io.sydatra.payserver.server.service.sdk;

import io.mpos.transactionprovider.AccessoryModule;
import io.sydatra.payserver.server.service.sdk.listener.DisconnectDeviceListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SydatraSdkAccessoryModuleProvider implements SdkAccessoryModuleProvider {

    private static final Logger logger = LoggerFactory.getLogger(SydatraSdkProvider.class);
    private AccessoryModule accessoryModule;

    public SydatraSdkAccessoryModuleProvider(AccessoryModule accessoryModule) {
        this.accessoryModule = accessoryModule;
    }

    @Override
    public void disconnectDevice(DisconnectDeviceListener listener) {
        logger.info("Disconnecting from device");
        // The method reference evaluates listener at once, so a null listener throws
        // NullPointerException here before the module is called.
        accessoryModule.disconnectFromAccessory(listener::onCompleted);
    }
}
