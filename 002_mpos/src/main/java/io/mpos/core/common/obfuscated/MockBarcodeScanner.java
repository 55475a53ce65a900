/*
 * Simulates a barcode scanner whose outcome comes from the mock configuration. startScanner
 * reports ready at once. After the long mock delay it then fails, aborts, or sends one or ten
 * fixed scans, with the short delay between scans, for as long as the busy flag stays set.
 * release() hands the current listener to exactly one terminal report, so the scan path and
 * abort() cannot both end the same session.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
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

    /**
     * Listener of the session in progress; it becomes null once release() has handed it to a
     * terminal report.
     */
    private StartScanListener scanListener;

    private boolean busy;

    public MockBarcodeScanner(MockConfiguration configuration, MockDelay delay, DelayConfig delayConfig) {
        this.configuration = configuration;
        this.delay = delay;
        this.delayConfig = delayConfig;
    }

    @Override
    public void startScanner(StartScanParameters configuration, StartScanListener listener) {
        scanListener = listener;
        listener.ready();

        runAfterDelay(() -> {
            int count = 0;
            busy = true;
            // FAILED and ABORTED leave count at 0, so the loop is skipped. Their listener is
            // already released, so the SINGLE-mode release below returns false and sends nothing
            // more.
            switch (this.configuration.getBarcodeScannerBehavior()) {
                case FAILED:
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

            // Checking busy on each pass lets abort() stop a run of 10 scans: it clears the flag,
            // so the loop ends at the next check after the abort's own delay.
            for (int i = 0; i < count && busy; i++) {
                listener.scan(new BarcodeDetails("A0B1"));
                delay.waitDelayShort(Breakpoint.START_SCANNER);
            }
            busy = false;
            // A single scan ends the session. In the other modes the caller ends it with abort(),
            // which still reports aborted.
            if (configuration.getScanMode() == BarcodeScanMode.SINGLE) {
                release(listener);
            }
        });
    }

    public AccessoryComponentType getType() {
        return AccessoryComponentType.BARCODE_SCANNER;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void abort() {
        // The abort takes effect only after the same long delay as a scan start, and it reports
        // aborted only if the session's listener has not already been released.
        runAfterDelay(() -> {
            busy = false;
            StartScanListener current = scanListener;
            if (release(current)) {
                current.aborted();
            }
        });
    }

    /**
     * Compare-and-clear under the object lock: only a caller that still finds its listener current
     * gets true, so a null or already released listener yields false.
     */
    private synchronized boolean release(StartScanListener expected) {
        if (expected == null || scanListener != expected) {
            return false;
        }
        scanListener = null;
        return true;
    }

    private interface FinishCallback {
        void onFinish();
    }

    private void runAfterDelay(final FinishCallback finishCallback) {
        Task.delay(delayConfig.getMockDelayLong()).continueWith(task -> {
            finishCallback.onFinish();
            return null;
        });
    }
}
