/*
 * Receives barcode scan events: readiness, scanned details, abort, or failure with an MposError.
 */
package io.mpos.accessories.components.barcode;

import io.mpos.errors.MposError;

public interface StartScanListener {
	public void ready();

	public void scan(BarcodeDetails barcodeDetails);

	public void aborted();

	public void failure(MposError mposError);
}
