/*
 * Resumes or aborts an SDK transaction registered in the shared ProcessService under a reference
 * tag. A signature is accepted only while the stored entry has a process and its waiting flag is
 * set. Abort ends a signature wait directly or asks the SDK to abort, and it unregisters the tag
 * whenever it reports OK. Each tag passed in must refer to an SdkTransactionProcess, since every
 * lookup is cast to it.
 */
package io.sydatra.payserver.server.service.operation.transaction;

import io.mpos.transactionprovider.TransactionProcess;
import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;
import io.sydatra.payserver.bridge.model.server.AbortStatus;
import io.sydatra.payserver.server.service.operation.ProcessService;
import io.sydatra.payserver.server.service.operation.SdkProcess;

import java.util.Base64;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionProcessServiceImpl implements TransactionProcessService {

    @Inject
    private ProcessService processService;


    private static final Logger logger = LoggerFactory.getLogger(TransactionProcessServiceImpl.class);

    /**
     * Synchronized with abort on this instance, so a signature and an abort cannot interleave
     * between the flag check and the SDK call.
     */
    @Override
    public synchronized void submitSignatureToExecuteTransaction(String referenceTag, SignatureType signatureType, String signatureData) {
        Optional<SdkProcess> sdkProcess = processService.findProcessByTag(referenceTag);
        if (!sdkProcess.isPresent()) {
            throw new IllegalStateException("There is no ongoing transaction with tag " + referenceTag);
        }

        boolean isExecuteTransactionProcessOngoing = isExecuteTransactionProcessOngoing(sdkProcess);
        boolean isExecuteTransactionProcessWaitingForSignature = isExecuteTransactionProcessWaitingForSignature(sdkProcess);

        // Example: an entry whose flag is false, such as one already answered or aborted, lands in
        // the IllegalStateException branch.
        if (isExecuteTransactionProcessOngoing && isExecuteTransactionProcessWaitingForSignature) {
            // ON_RECEIPT ignores signatureData; any other type is treated as a digital signature
            // and requires Base64 text.
            if (signatureType == SignatureType.ON_RECEIPT) {
                submitSignatureOnReceiptToExecuteTransaction(referenceTag);
            } else {
                if (signatureData == null) {
                    throw new IllegalArgumentException("Signature data must not be null for DIGITAL signatures");
                }
                // Invalid Base64 makes the decoder throw IllegalArgumentException before the flag
                // is cleared, so the process is still waiting.
                byte[] signatureDataBytes = Base64.getDecoder().decode(signatureData);
                submitSignatureToExecuteTransaction(signatureDataBytes, (SdkTransactionProcess) sdkProcess.get());
            }
        } else {
            throw new IllegalStateException("The current transaction process is not waiting for a signature");
        }
    }

    @Override
    public synchronized AbortStatus abort(String referenceTag) {
        logger.info("Trying to abort transaction with referenced tag " + referenceTag);

        Optional<SdkProcess> sdkTransactionProcess = processService.findProcessByTag(referenceTag);

        // No entry or a null SDK process gives NOTHING_TO_ABORT. A signature wait is always ended
        // and reported OK. Otherwise the SDK's requestAbort answer decides between OK and
        // CANNOT_BE_ABORTED.
        if (isExecuteTransactionProcessOngoing(sdkTransactionProcess)) {
            if (isExecuteTransactionProcessWaitingForSignature(sdkTransactionProcess)) {
                abortSubmitSignatureToExecuteTransaction((SdkTransactionProcess) sdkTransactionProcess.get());
                // The tag is unregistered only on OK, so a process that refused the abort can
                // still be found by later signature or abort calls.
                processService.unregisterProcess(referenceTag);
                return AbortStatus.OK;
            } else {
                if (abortOngoingExecuteTransactionProcess((SdkTransactionProcess) sdkTransactionProcess.get())) {
                    processService.unregisterProcess(referenceTag);
                    return AbortStatus.OK;
                } else {
                    return AbortStatus.CANNOT_BE_ABORTED;
                }
            }
        } else {
            return AbortStatus.NOTHING_TO_ABORT;
        }
    }

    /**
     * When called directly, the caller must already have confirmed the signature wait, since only
     * an unknown tag is rejected here.
     */
    @Override
    public void submitSignatureOnReceiptToExecuteTransaction(String referenceTag) {
        SdkTransactionProcess sdkTransactionProcess = (SdkTransactionProcess) processService.findProcessByTag(referenceTag)
                .orElseThrow(() -> new IllegalStateException("There is no ongoing transaction with tag " + referenceTag));

        // Clearing the flag first means a repeated submission for the same wait fails the waiting
        // check.
        sdkTransactionProcess.setCurrentExecuteTransactionProcessWaitingForSignature(false);
        sdkTransactionProcess.getCurrentExecuteTransactionProcess().continueWithCustomerSignatureOnReceipt();
    }

    private void submitSignatureToExecuteTransaction(byte[] signatureData, SdkTransactionProcess sdkProcess) {
        sdkProcess.setCurrentExecuteTransactionProcessWaitingForSignature(false);
        sdkProcess.getCurrentExecuteTransactionProcess().continueWithCustomerSignature(signatureData, true);
    }

    private boolean isExecuteTransactionProcessOngoing(Optional<SdkProcess> sdkTransactionProcess) {
        return sdkTransactionProcess.isPresent()
                && ((SdkTransactionProcess) sdkTransactionProcess.get()).getCurrentExecuteTransactionProcess() != null;
    }

    private boolean isExecuteTransactionProcessWaitingForSignature(Optional<SdkProcess> sdkTransactionProcess) {
        return sdkTransactionProcess.isPresent()
                && ((SdkTransactionProcess) sdkTransactionProcess.get()).isCurrentExecuteTransactionProcessWaitingForSignature();
    }

    private void abortSubmitSignatureToExecuteTransaction(SdkTransactionProcess sdkTransactionProcess) {
        TransactionProcess currentExecuteTransactionProcess = sdkTransactionProcess.getCurrentExecuteTransactionProcess();
        // Answers the pending signature request with no data and false in place of a signature,
        // then clears the flag. The caller reports OK without any SDK result.
        currentExecuteTransactionProcess.continueWithCustomerSignature(null, false);
        sdkTransactionProcess.setCurrentExecuteTransactionProcessWaitingForSignature(false);
    }

    private boolean abortOngoingExecuteTransactionProcess(SdkTransactionProcess sdkTransactionProcess) {
        TransactionProcess currentExecuteTransactionProcess = sdkTransactionProcess.getCurrentExecuteTransactionProcess();

        if (currentExecuteTransactionProcess != null) {
            logger.info("Aborting ongoing transaction");
            return currentExecuteTransactionProcess.requestAbort();
        } else {
            return false;
        }
    }
}
