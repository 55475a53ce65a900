/*
 * Carries a card event for an accessory and forwards it, with that accessory, to a component
 * listener's card callback.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

public final class AccessoryCardStateChangedBusEvent extends AccessoryComponentEvent {

    Accessory mAccessory;
    AccessoryCardEvent mAccessoryCardEvent;

    public AccessoryCardStateChangedBusEvent(final Accessory accessory,
                                             final AccessoryCardEvent accessoryCardEvent) {
        this.mAccessory = accessory;
        this.mAccessoryCardEvent = accessoryCardEvent;
    }

    @Override
    public void dispatch(final AccessoryComponentListener listener) {
        // Dispatching to a null listener does nothing, so callers need no null check of their own.
        if (listener != null) {
            listener.onAccessoryCardEvent(mAccessory, mAccessoryCardEvent);
        }
    }
}
