/*
 * Wraps an SDK barcode scan process so it can be stored in the shared process registry and
 * recognised as BARCODE_PROCESS.
 */
package io.sydatra.payserver.server.service.operation.scan;

import io.mpos.transactionprovider.BarcodeScanProcess;
import io.sydatra.payserver.server.service.operation.SdkProcess;
import io.sydatra.payserver.server.service.operation.SdkProcessType;

public class SdkScanProcess implements SdkProcess {

	/**
	 * May be null; the barcode service then treats the scan as not ongoing.
	 */
	private BarcodeScanProcess barcodeScanProcess;

	public SdkScanProcess(BarcodeScanProcess barcodeScanProcess) {
		this.barcodeScanProcess = barcodeScanProcess;
	}

	public BarcodeScanProcess getBarcodeScanProcess() {
		return barcodeScanProcess;
	}

	@Override
	public SdkProcessType getProcessType() {
		return SdkProcessType.BARCODE_PROCESS;
	}
}
