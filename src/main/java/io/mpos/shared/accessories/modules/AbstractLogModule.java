package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

/**
 * Base for reading and deleting the accessory's log. Every call answers through the listener it
 * is given.
 */
public abstract class AbstractLogModule extends AbstractModule {

    public AbstractLogModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void getLog(LogGetListener listener);

    public abstract void deleteLog(LogDeleteListener listener);
}
