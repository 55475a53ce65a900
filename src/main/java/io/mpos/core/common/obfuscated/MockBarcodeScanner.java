/*
 * Simulates a barcode scanner: startScanner signals ready at once, then after the long mock delay
 * it fails, aborts, or emits one or ten fixed scans, as the configured behavior decides.
 * scanListener holds the active request, and release clears it atomically, so failure, aborted or
 * abort reaches a listener at most once. The scanning flag drives isBusy and lets abort stop the
 * scan loop between scans.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;

public class MockBarcodeScanner implements BarcodeAccessoryComponent {

    private final MockConfiguration configuration;
    private final MockDelay delay;
    private final DelayConfig delayConfig;
    private StartScanListener scanListener;
    private volatile boolean scanning;

    public MockBarcodeScanner(MockConfiguration configuration, MockDelay delay, DelayConfig delayConfig) {
        this.configuration = configuration;
        this.delay = delay;
        this.delayConfig = delayConfig;
    }

    @Override
    public void startScanner(StartScanParameters configuration, StartScanListener listener) {
        this.scanListener = listener;

        this.scanListener.ready();

        // scanning stays false until this delayed block runs, so isBusy reports idle during the
        // first long delay.
        runDelayed(() -> {
            int count = 0;
            scanning = true;
            switch (this.configuration.getBarcodeScannerBehavior()) {
                case FAILED:
                    // release returns false if abort already took this listener or a newer
                    // startScanner replaced it, and the callback is then skipped.
                    if (release(listener)) {
                        listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Some error"));
                    }
                    break;
                case ABORTED:
                    if (release(listener)) {
                        listener.aborted();
                    }
                    break;
                case SUCCESSFUL_SINGLE_SCAN:
                    count = 1;
                    break;
                case SUCCESSFUL_MULTIPLE_SCANS:
                    count = 10;
                    break;
            }
            // count stays 0 for FAILED and ABORTED, so the loop is skipped and scanning resets at
            // once. Successful runs send count scans with a short wait after each, stopping early
            // if abort clears scanning. They never release the listener, so a later abort still
            // reports aborted to it.
            for (int i = 0; i < count; i++) {
                if (!scanning) {
                    return;
                }
                listener.scan(new BarcodeDetails("A0B1"));
                delay.waitDelayShort(Breakpoint.START_SCANNER);
            }
            scanning = false;
        });
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.BARCODE_SCANNER;
    }

    @Override
    public boolean isBusy() {
        return scanning;
    }

    @Override
    public void abort() {
        // The abort itself only takes effect after the long delay.
        runDelayed(() -> {
            scanning = false;
            StartScanListener current = scanListener;
            if (release(current)) {
                current.aborted();
            }
        });
    }

    /**
     * Synchronized compare-and-clear that returns false for null or for a listener that is no
     * longer the active one.
     */
    private synchronized boolean release(StartScanListener expected) {
        if (expected == null || scanListener != expected) {
            return false;
        }
        scanListener = null;
        return true;
    }

    private void runDelayed(DelayedAction action) {
        Task.delay(delayConfig.getMockDelayLong())
                .continueWith(task -> {
                    action.onFinish();
                    return null;
                });
    }

    private interface DelayedAction {
        void onFinish();
    }
}
