/*
 * Pairs an accessory with the connection state it changed to. The pair is a mutable bus payload,
 * and its setters can replace either field after construction.
 */
package io.mpos.shared.events;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.shared.accessories.AbstractAccessory;

public class AccessoryConnectionStateChangedEvent {
    AbstractAccessory mAccessory;
    AccessoryConnectionState mConnectionState;

    public AccessoryConnectionStateChangedEvent(AbstractAccessory accessory, AccessoryConnectionState connectionState) {
        mAccessory = accessory;
        mConnectionState = connectionState;
    }

    public void setConnectionState(AccessoryConnectionState mAccessoryConnectionState) {
        this.mConnectionState = mAccessoryConnectionState;
    }

    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    public void setAccessory(AbstractAccessory mAccessory) {
        this.mAccessory = mAccessory;
    }

    /**
     * Returns the accessory given at construction, or the one from the last setAccessory call.
     */
    public AbstractAccessory getAbstractAccessory() {
        return mAccessory;
    }
}
