package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;

import java.util.List;

/**
 * Connects to, updates and disconnects from accessories.
 */
public interface AccessoryModule {

	/**
	 * Connects to the accessory described by the parameters; progress and outcome reach the
	 * listener, and the returned process represents the connection attempt.
	 */
	AccessoryProcess connectToAccessory(AccessoryParameters parameters, AccessoryConnectListener listener);

    AccessoryProcess connectToAccessoryWithoutReconnection(AccessoryParameters parameters, AccessoryConnectListener listener);

    AccessoryProcess updateAccessory(Accessory accessory, AccessoryUpdateListener listener);

    /**
     * Deprecated; getConnectedAccessories lists every connected accessory instead of one flag.
     */
    @Deprecated
    boolean isConnected();

    @Deprecated
    void disconnectFromAccessory(AccessoryDisconnectListener listener);

    /**
     * Names the accessory to disconnect, since several may be connected at once.
     */
    AccessoryProcess disconnectFromAccessory(Accessory accessory, AccessoryDisconnectListener2 listener);

    /**
     * Returns the accessories that are currently connected.
     */
    List<Accessory> getConnectedAccessories();

    /**
     * Sets the listener that gets called when an accessory changed its connection state.
     */
    void setConnectionStateChangeListener(AccessoryModuleConnectionStateChangeListener listener);
}
