/*
 * Carries a key-press event from an accessory and forwards both to a component listener's key
 * callback.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

public final class AccessoryKeyPressedBusEvent extends AccessoryComponentEvent {

    Accessory mAccessory;
    AccessoryKeyEvent mAccessoryKeyEvent;

    public AccessoryKeyPressedBusEvent(final Accessory accessory,
                                       final AccessoryKeyEvent accessoryKeyEvent) {
        mAccessory = accessory;
        mAccessoryKeyEvent = accessoryKeyEvent;
    }

    @Override
    public void dispatch(final AccessoryComponentListener listener) {
        // Nothing happens when no listener is supplied.
        if (listener != null) {
            listener.onAccessoryKeyEvent(mAccessory, mAccessoryKeyEvent);
        }
    }
}
