/*
 * Aborts a barcode scan registered under a reference tag, and removes it from the shared registry
 * only when the SDK accepts the abort.
 */
package io.sydatra.payserver.server.service.operation.scan;

import io.sydatra.payserver.bridge.model.server.AbortStatus;
import io.sydatra.payserver.server.service.operation.ProcessService;
import io.sydatra.payserver.server.service.operation.SdkProcess;

import java.util.Optional;

import javax.inject.Inject;

public class BarcodeProcessServiceImpl implements BarcodeProcessService {
	private ProcessService processService;

	@Inject
	public BarcodeProcessServiceImpl(ProcessService processService) {
		this.processService = processService;
	}

	@Override
	public synchronized AbortStatus abort(String referenceTag) {
		Optional<SdkProcess> sdkScanProcess = processService.findProcessByTag(referenceTag);

		// A tag with no entry, or an entry whose scan process is null, yields NOTHING_TO_ABORT.
		// The entry must be an SdkScanProcess, or the cast throws ClassCastException.
		if (isProcessOnGoing(sdkScanProcess)) {
			if (isProcessAbortable(sdkScanProcess)) {
				processService.unregisterProcess(referenceTag);
				return AbortStatus.OK;
			}else {
				return AbortStatus.CANNOT_BE_ABORTED;
			}
		} else {
			return AbortStatus.NOTHING_TO_ABORT;
		}
	}

	private boolean isProcessAbortable(Optional<SdkProcess> sdkScanProcess) {
		// Because of short-circuiting, requestAbort is called only when canBeAborted is true, so a
		// true result means the abort request has already been sent.
		return sdkScanProcess.isPresent()
				&& (((SdkScanProcess)sdkScanProcess.get()).getBarcodeScanProcess().canBeAborted()
				&& ((SdkScanProcess)sdkScanProcess.get()).getBarcodeScanProcess().requestAbort());
	}

	private boolean isProcessOnGoing(Optional<SdkProcess> sdkScanProcess) {
		return sdkScanProcess.isPresent()
				&& ((SdkScanProcess)sdkScanProcess.get()).getBarcodeScanProcess() != null;
	}

}
