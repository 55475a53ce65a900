package io.sydatra.payserver.server.service.operation.scan;

import io.sydatra.payserver.bridge.model.server.AbortStatus;

/**
 * Returns OK only when the scan accepted the abort request.
 */
public interface BarcodeProcessService {
    /**
     * Abort the ongoing sdk barcode scan process
     */
    AbortStatus abort(String referenceTag);
}
