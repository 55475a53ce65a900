/*
 * Coarse states of a barcode scan, with a mapping from the finer BarcodeScanStateDetails values.
 */
package io.mpos.transactionprovider;

public enum BarcodeScanState {

	CREATED,
	CONNECTING_TO_ACCESSORY,
	WAITING_FOR_SCAN,
	FAILED,
	ABORTED,
	COMPLETED;
	
	public static BarcodeScanState fromDetails(BarcodeScanStateDetails details) {
		switch (details) {
			case INITIALIZED:
				return CREATED;
            // Both connecting details, including waiting for the reader, collapse into one state.
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
			case CONNECTING_TO_ACCESSORY:
				return CONNECTING_TO_ACCESSORY;
			case WAITING_FOR_SCAN:
				return WAITING_FOR_SCAN;
			case FAILED:
				return FAILED;
			case ABORTED:
				return ABORTED;
			case COMPLETED:
				return COMPLETED;
			// Any other detail value falls back to CREATED.
			default:
				return CREATED;
		
		}
	}

}
