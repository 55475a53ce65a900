/*
 * Drives a barcode scan on the accessory by queuing scan and abort step handlers on a shared
 * handler chain and routing their callbacks to one StartScanListener. startScanner and abort do
 * their work as tasks on the given executor. The fields activeScan, abortTask, scanListener and
 * scanParameters are shared between those tasks and the handler callbacks. A non-null activeScan
 * means busy. Single-mode results, aborts, failures and disconnects all remove both handlers from
 * the chain before the listener is told.
 */
package io.mpos.accessories.vipa.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.vipa.AccessoryHandlerChain;
import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

import java.util.concurrent.Executor;

public final class VipaBarcodeScannerComponent implements BarcodeAccessoryComponent {
    private final AccessoryHandlerChain connection;
    private final Executor executor;
    private final AccessoryIo accessory;
    /**
     * Scan handler currently queued on the chain, or null when idle; isBusy and both busy checks
     * in startScanner read it.
     */
    private VipaStepHandler activeScan;
    /**
     * Abort handler queued by abort; it is removed again when the abort finishes or fails, or when
     * a scan ends.
     */
    private VipaStepHandler abortTask;
    private StartScanListener scanListener;
    private StartScanParameters scanParameters;

    public VipaBarcodeScannerComponent(AccessoryIo accessory, AccessoryHandlerChain connection, Executor executor) {
        this.accessory = accessory;
        this.connection = connection;
        this.executor = executor;
    }

    @Override
    public final void startScanner(final StartScanParameters startScanParameters, final StartScanListener listener) {
        // This check runs on the caller's thread, so a second start fails with ACCESSORY_BUSY at
        // once. With a null listener the request is dropped silently.
        if (activeScan != null) {
            if (listener != null) {
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A scan is already ongoing. To start a new scan please abort the active one first."));
            }
            return;
        }

        Task.call(() -> {
            // The check is repeated on the executor because another queued start may have set
            // activeScan after the first check passed.
            if (activeScan != null) {
                if (listener != null) {
                    listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A scan is already ongoing. To start a new scan please abort the active one first."));
                }
                return null;
            }
            // These are kept in fields because the scan callbacks and later abort handling read
            // them. startScanParameters must be non-null, since it is dereferenced right below.
            scanListener = listener;
            scanParameters = startScanParameters;
            activeScan = BarcodeScanTask.start(accessory, scanParameters.getTriggerType(), scanParameters.isBeep(), scanParameters.getScanMode(), new BarcodeScanTask.ScanListener() {

                @Override
                public final void onSuccess(BarcodeScanTask task, BarcodeScanTask.BarcodeScanResult result) {
                    onScanResult(result);
                }

                @Override
                public final void onFailure(BarcodeScanTask task, MposError error) {
                    onScanFailed(error);
                }

                @Override
                public final void onAborted(BarcodeScanTask task) {
                    onScanAborted();
                }
            });
            // Ready is reported only after the scan handler has been added to the chain.
            connection.add(activeScan);
            if (scanListener != null) {
                scanListener.ready();
            }

            return null;
        }, executor);
    }

    @Override
    public final AccessoryComponentType getType() {
        return AccessoryComponentType.BARCODE_SCANNER;
    }

    @Override
    public final boolean isBusy() {
        return activeScan != null;
    }

    @Override
    public final void abort() {
        Task.call(() -> {
            // Dropping the scan handler first makes isBusy false immediately. A separate abort
            // handler is then queued, and its outcome reaches the listener as aborted or failure.
            cancelActiveScan();
            abortTask = new BarcodeScanAbortHandler(accessory, new BarcodeScanAbortHandler.FinishedListener() {
                @Override
                public void onFinished(ResponseData response) {
                    onScanAborted();
                }

                @Override
                public void onFailed(MposError error) {
                    onScanFailed(error);
                }

                @Override
                public void onTimeout() {
                    // A timeout becomes a TIMEOUT failure, which also clears both handlers.
                    onScanFailed(new DefaultMposError(ErrorType.TIMEOUT, "Timed out waiting for abort command to return."));
                }
            });
            connection.add(abortTask);

            return null;
        }, executor);
    }

    public final void onDisconnected() {
        // A failure is reported only if a scan was active; a disconnect while idle is ignored.
        if (activeScan != null) {
            onScanFailed(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "Accessory was disconnected while scan was started"));
        }
    }

    private void cancelActiveScan() {
        if (activeScan != null) {
            connection.remove(activeScan);
            activeScan = null;
        }
    }

    private void onScanResult(BarcodeScanTask.BarcodeScanResult result) {
        // In SINGLE mode the first result ends the scan, so both handlers are removed before the
        // result is delivered. In other modes the scan handler stays queued for further results.
        if (scanParameters.getScanMode() == BarcodeScanMode.SINGLE) {
            cancelActiveScan();
            cancelAbortTask();
        }
        if (scanListener != null) {
            scanListener.scan(new BarcodeDetails(result.getData()));
        }
    }

    /**
     * Shared by the scan handler's onAborted and the abort handler's onFinished. It clears both
     * handlers before telling the listener.
     */
    final void onScanAborted() {
        cancelActiveScan();
        cancelAbortTask();
        if (scanListener != null) {
            scanListener.aborted();
        }
    }

    private void cancelAbortTask() {
        if (abortTask != null) {
            connection.remove(abortTask);
            abortTask = null;
        }
    }

    /**
     * Handles scan errors, abort errors, abort timeouts and disconnects. Clearing state before
     * notifying lets the listener start a new scan from inside failure.
     */
    private void onScanFailed(MposError error) {
        cancelActiveScan();
        cancelAbortTask();
        if (scanListener != null) {
            scanListener.failure(error);
        }
    }

}
