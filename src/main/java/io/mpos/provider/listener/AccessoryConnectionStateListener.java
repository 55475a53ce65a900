/*
 * Paired success and failure callbacks for connecting, disconnecting and cancelling a connection
 * in progress; connect failure carries no accessory, while the others name the affected accessory.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface AccessoryConnectionStateListener extends MposListener {
	
	//Connect
	void onAccessoryConnectSuccess(Accessory accessory);
	void onAccessoryConnectFailure(MposError error);
	
	//Disconnect
	void onAccessoryDisconnectSuccess(Accessory accessory);
	void onAccessoryDisconnectFailure(Accessory accessory, MposError error);
	
	//Cancel (while connecting)
	void onAccessoryCancelConnectSuccess(Accessory accessory);
	void onAccessoryCancelConnectFailure(Accessory accessory, MposError error);
}
