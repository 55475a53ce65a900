/*
 * Carries an accessory update or update-check outcome to an AccessoryUpdateListener. A non-null
 * mRequirement selects the check-update callbacks and mIsError selects failure, which gives four
 * possible callbacks. The check-update error constructor reuses the update error constructor and
 * then adds the requirement.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryUpdateListener;

public final class AccessoryUpdateStateChangedInternalEvent extends InternalEvent<AccessoryUpdateListener> {
	
	// If null, means callback is onAccessoryUpdateXXXXX, otherwise it is onAccessoryCheckUpdateXXXXX
	AccessoryUpdateRequirement mRequirement;
	Accessory mAccessory;
	
	MposError mError;
	boolean mIsError;
	
	/**
	 * Error in onAccessoryUpdateXXXXX.
	 */
	public AccessoryUpdateStateChangedInternalEvent(Accessory accessory, MposError error) {
		this(accessory);
		this.mError = error;
		this.mIsError = true;
	}
	
	/**
	 * Error in onAccessoryCheckUpdateXXXXX.
	 */
	public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement requirement, Accessory accessory, MposError error) {
		// If the requirement passed here is null, dispatch treats the event as a plain update
		// failure, because the requirement is the only selector between the two families.
		this(accessory, error);
		this.mRequirement = requirement;
	}

	/**
	 * Success in onAccessoryUpdateXXXXX.
	 */
	public AccessoryUpdateStateChangedInternalEvent(Accessory accessory) {
		this.mAccessory = accessory;
	}
	
	/**
	 * Success in onAccessoryCheckUpdateXXXXX.
	 */
	public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement updateRequirement, Accessory accessory) {
		this.mRequirement = updateRequirement;
		this.mAccessory = accessory;
	}

	@Override
	public void dispatch(AccessoryUpdateListener accessoryUpdateListener) {
		if (mRequirement == null) {
			if (mIsError) {
				accessoryUpdateListener.onAccessoryUpdateFailure(mAccessory, mError);
			} else {
				accessoryUpdateListener.onAccessoryUpdateSuccess(mAccessory);
			}
		} else {
			if (mIsError) {
				// The check failure callback receives only the accessory and the error. A
				// requirement stored with an error therefore only selects this branch and is not
				// delivered.
				accessoryUpdateListener.onAccessoryCheckUpdateFailure(mAccessory, mError);
				
			} else {
				accessoryUpdateListener.onAccessoryCheckUpdateSuccess(mAccessory, mRequirement);
			}
			
		}		
	}
}
