/*
 * Stores the result of provisioning an accessory so it can be delivered later to an
 * AccessoryProvisionListener. Dispatch chooses between its two callbacks using the stored error.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryProvisionListener;

public class AccessoryProvisionInternalEvent extends InternalEvent<AccessoryProvisionListener> {

    private Accessory mAccessory;
    private MposError mError;

    /**
     * Success form: mError stays null, so dispatch calls onAccessoryProvisionSuccess with this
     * accessory.
     */
    public AccessoryProvisionInternalEvent(Accessory accessory) {
        this.mAccessory = accessory;
    }

    /**
     * Passing a null error here gives the same dispatch as the single-argument constructor.
     */
    public AccessoryProvisionInternalEvent(Accessory accessory, MposError error) {
        this.mAccessory = accessory;
        this.mError = error;
    }

    @Override
    public void dispatch(AccessoryProvisionListener accessoryProvisionListener) {
        // A null listener is ignored rather than dereferenced.
        if (accessoryProvisionListener == null) {
            return;
        }

        // The error alone decides success or failure. The accessory is forwarded in both cases.
        if(mError == null) {
            accessoryProvisionListener.onAccessoryProvisionSuccess(this.mAccessory);
        } else {
            accessoryProvisionListener.onAccessoryProvisionFailure(this.mAccessory, this.mError);
        }
    }

}
