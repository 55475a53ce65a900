/*
 * Log module that accepts get and delete requests and ignores them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

public class MockLogModule extends AbstractLogModule {

    /**
     * Constructor
     * @param accessory The accessory to attach to
     */
    public MockLogModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void getLog(LogGetListener listener) {
        //do nothing
    }

    @Override
    public void deleteLog(LogDeleteListener listener) {
        //do nothing
    }
}
