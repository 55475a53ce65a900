package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * Carries an accessory and its new state and, when dispatched, passes both to a non-null
 * ProviderComponentListener; a null listener makes dispatch do nothing.
 */
public final class AccessoryStateChangedBusEvent extends ProviderComponentEvent {
    Accessory mAccessory;
    AccessoryState mAccessoryState;

    /**
     * Both values are stored exactly as given, nulls included.
     */
    public AccessoryStateChangedBusEvent(Accessory accessory, AccessoryState accessoryState) {
        mAccessory = accessory;
        mAccessoryState = accessoryState;
    }

    public AccessoryState getAccessoryState() {
        return mAccessoryState;
    }

    @Override
    public void dispatch(final ProviderComponentListener listener) {
        if (listener != null) {
            listener.onAccessoryStateChange(mAccessory, mAccessoryState);
        }
    }
}
