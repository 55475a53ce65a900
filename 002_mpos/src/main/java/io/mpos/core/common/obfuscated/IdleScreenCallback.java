/*
 * Adapts the display module's idle-screen result into a FinishedCallback. The deferred completion
 * runs whether showing the idle screen succeeded or failed, so a display error does not block the
 * process's completion event.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

class IdleScreenCallback implements DisplayIdleScreenListener {
    final BarcodeScanProcessImpl.FinishedCallback finishedCallback;
    final BarcodeScanProcessImpl barcodeScanProcess;

    IdleScreenCallback(BarcodeScanProcessImpl barcodeScanProcess, BarcodeScanProcessImpl.FinishedCallback finishedCallback) {
        this.barcodeScanProcess = barcodeScanProcess;
        this.finishedCallback = finishedCallback;
    }

    @Override
    public void success(Accessory accessory) {
        if (finishedCallback != null) {
            finishedCallback.onFinished();
        }
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        if (finishedCallback != null) {
            finishedCallback.onFinished();
        }
    }
}
