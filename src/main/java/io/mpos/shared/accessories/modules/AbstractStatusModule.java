/*
 * Declares how a caller subscribes to status updates from a payment accessory: overall status,
 * card, battery, key presses and interaction events, each with its own listener type. Subclasses
 * decide how and when the listeners are called; the base class only keeps the accessory.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public abstract class AbstractStatusModule extends AbstractModule {

    public AbstractStatusModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void attachToAccessoryStatusUpdates(final AccessoryStatusUpdateListener listener);

    public abstract void attachToCardStatusUpdates(final AccessoryCardStatusUpdateListener listener);

    public abstract void attachToBatteryStatusUpdates(final AccessoryBatteryStatusUpdateListener listener);

    public abstract void attachToKeyPressedUpdates(final AccessoryKeyUpdateListener listener);

    public abstract void attachToInteractionEventsUpdates(final AccessoryInteractionUpdateEventListener listener);
}
