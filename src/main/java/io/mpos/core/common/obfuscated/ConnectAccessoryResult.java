/*
 * Step result of an accessory connection, holding the accessory and its process details when the
 * connection succeeded or failed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.AccessoryProcessDetails;

public class ConnectAccessoryResult extends StepResult {

    private Accessory accessory;
    private AccessoryProcessDetails accessoryProcessDetails;

    public ConnectAccessoryResult(ResultStatus status) {
        this.status = status;
    }

    /**
     * details must be non-null. The error is copied from them, so even a success result carries
     * whatever error the details hold, possibly null.
     */
    public ConnectAccessoryResult(ResultStatus status, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
        this.status = status;
        this.accessory = accessory;
        this.accessoryProcessDetails = accessoryProcessDetails;
        this.error = accessoryProcessDetails.getError();
    }

    public Accessory getAccessory() {
        return accessory;
    }
}
