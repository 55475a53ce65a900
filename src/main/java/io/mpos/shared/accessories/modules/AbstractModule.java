package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

/**
 * A module changes the behaviour of another class it is associated with
 */
public class AbstractModule {
    /**
     * Set once at construction and used by every subclass for callbacks and workflow requests.
     */
    public final PaymentAccessory mAccessory;

    public AbstractModule(final PaymentAccessory accessory) {
        this.mAccessory = accessory;
    }
}
