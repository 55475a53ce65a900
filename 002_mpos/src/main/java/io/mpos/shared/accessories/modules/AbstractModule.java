/*
 * Holds the payment accessory that every module subclass works on, set once at construction.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

public class AbstractModule {
    protected final PaymentAccessory mAccessory;

    public AbstractModule(final PaymentAccessory accessory) {
        mAccessory = accessory;
    }
}
