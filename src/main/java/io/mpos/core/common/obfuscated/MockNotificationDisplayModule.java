/*
 * Display module that reports every display request as successful. Text, idle-screen and
 * PIN-update requests each post a background task that hands the accessory and the given inputs
 * straight back to the listener, with no mock delay. The idle-screen timeout calls do nothing. A
 * null listener is accepted: its task still runs and reports nothing.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

import java.util.concurrent.Callable;

public class MockNotificationDisplayModule extends GenericNotificationDisplayModule {

    public MockNotificationDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        // no-op
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        // no-op
    }

    @Override
    public void displayText(String[] text, final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // The listener runs on a bolts background thread, not within this call.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (listener != null) {
                    listener.onOperationSuccess(mAccessory, text);
                }
                return null;
            }
        });
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener listener) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (listener != null) {
                    listener.success(mAccessory);
                }
                return null;
            }
        });
    }

    @Override
    public void displayPinUpdate(final PinInformation pinInformation,
                                 final String[] text,
                                 final DisplayPinUpdateListener listener) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (listener != null) {
                    // The PIN information and the text reach the listener unchanged.
                    listener.success(mAccessory, pinInformation, text);
                }
                return null;
            }
        });
    }
}
