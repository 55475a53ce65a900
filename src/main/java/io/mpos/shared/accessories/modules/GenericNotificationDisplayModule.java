/*
 * Display module that draws nothing: text, PIN updates and the idle-screen timeout calls are
 * ignored. displayIdleScreen at most reports success to its listener, and only when the
 * notifyListener flag given at construction is true. The one-argument constructor leaves the flag
 * false.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class GenericNotificationDisplayModule extends AbstractDisplayModule {

    /**
     * Set only by the two-argument constructor; decides whether displayIdleScreen reports back at
     * all.
     */
    boolean mNotifyListener = false;

    public GenericNotificationDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public GenericNotificationDisplayModule(PaymentAccessory accessory, boolean notifyListener) {
        this(accessory);
        mNotifyListener = notifyListener;
    }

    /**
     * The listener is never called here, so callers must not wait for a completion callback from
     * this module.
     */
    @Override
    public void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
    }

    @Override
    public void displayIdleScreen(DisplayIdleScreenListener listener) {
        // When the flag is false or the listener is null, no callback is made at all.
        if (mNotifyListener && listener != null) {
            listener.success(mAccessory);
        }
    }

    @Override
    public void displayPinUpdate(PinInformation pinInformation, String[] pinUpdateScreenOverride, DisplayPinUpdateListener listener) {

    }

    @Override
    public void displayIdleScreenAfterTimeout() {

    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {

    }
}
