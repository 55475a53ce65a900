package io.sydatra.payserver.server.service.operation;

import io.sydatra.payserver.bridge.model.server.AbortStatus;

/**
 * Routes an abort request to the service that owns the process registered under this tag.
 */
public interface ProcessCancelerService {

    /**
     * Abort the ongoing sdk process for ref tag
     */
    AbortStatus abortOperation(String referenceTag);
}
