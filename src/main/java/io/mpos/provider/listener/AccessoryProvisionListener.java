/*
 * Reports the outcome of provisioning: success with the accessory, failure with the accessory and
 * the error.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface AccessoryProvisionListener extends MposListener {
	void onAccessoryProvisionSuccess(Accessory accessory);
	void onAccessoryProvisionFailure(Accessory accessory, MposError error);
}
