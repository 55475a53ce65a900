/*
 * Routes an abort request for a reference tag to the service that owns that kind of process. It
 * looks the tag up in the shared ProcessService registry and dispatches on the stored process
 * type.
 */
package io.sydatra.payserver.server.service.operation;

import io.sydatra.payserver.bridge.model.server.AbortStatus;
import io.sydatra.payserver.server.service.operation.scan.BarcodeProcessService;
import io.sydatra.payserver.server.service.operation.transaction.TransactionProcessService;

import java.util.Optional;

import javax.inject.Inject;

public class ProcessCancelerServiceImpl implements ProcessCancelerService {

    @Inject
    private TransactionProcessService transactionProcessService;

    @Inject
    private BarcodeProcessService barcodeProcessService;

    @Inject
    private ProcessService processService;

    @Override
    public AbortStatus abortOperation(String referenceTag) {
        Optional<SdkProcess> sdkProcess = processService.findProcessByTag(referenceTag);
        if (!sdkProcess.isPresent()) {
            return AbortStatus.NOTHING_TO_ABORT;
        }

        // Only BARCODE_PROCESS goes to the barcode service; every other type, which with this enum
        // means TRANSACTION_PROCESS, goes to the transaction service.
        if (sdkProcess.get().getProcessType().equals(SdkProcessType.BARCODE_PROCESS)) {
            return barcodeProcessService.abort(referenceTag);
        }

        return transactionProcessService.abort(referenceTag);
    }
}
