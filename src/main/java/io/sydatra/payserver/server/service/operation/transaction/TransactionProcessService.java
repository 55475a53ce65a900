package io.sydatra.payserver.server.service.operation.transaction;

import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;
import io.sydatra.payserver.bridge.model.server.AbortStatus;

/**
 * Resumes or aborts a registered transaction process; signature submission throws
 * IllegalStateException for an unknown tag, while abort reports NOTHING_TO_ABORT.
 */
public interface TransactionProcessService {

    /**
     * Submit signature to resume a transaction operation
     */
    void submitSignatureToExecuteTransaction(String referenceTag, SignatureType signatureType, String signatureData);

    /**
     * Abort the ongoing sdk transaction process for ref tag
     */
    AbortStatus abort(String referenceTag);

    /**
     * Submit on receipt signature to resume a transaction operation
     */
    void submitSignatureOnReceiptToExecuteTransaction(String referenceTag);

}
