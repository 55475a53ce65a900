/*
 * Turns a batch submission response DTO into SubmittedTransaction objects, one per transaction DTO
 * and in response order. Status details for both transactions and refunds are built by the shared
 * DTOConversionHelper. Refund details are built from their status string plus a list of refund
 * transactions.
 */
package io.mpos.shared.offline;

import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendSubmittedTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.RefundDetailsStatusSerializer;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundTransaction;
import io.mpos.shared.transactions.offline.DefaultSubmittedTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

public class SubmittedTransactionConverter {

    private final DTOConversionHelper dtoConversionHelper;

    public SubmittedTransactionConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * The response, its data and its transaction list must all be non-null. An empty transaction
     * list gives an empty result.
     */
    public List<SubmittedTransaction> createSubmittedTransactionsFromDTO(BackendBatchSubmissionResponseDTO backendBatchSubmissionResponseDTO) {
        List<SubmittedTransaction> result = new ArrayList<>();

        for (BackendSubmittedTransactionDTO submittedTransaction : backendBatchSubmissionResponseDTO.getData().getTransactions()) {
            result.add(createSubmittedTransactionFromDTO(submittedTransaction));
        }

        return result;
    }

    private SubmittedTransaction createSubmittedTransactionFromDTO(BackendSubmittedTransactionDTO transaction) {
        DefaultTransactionStatusDetails statusDetails = this.dtoConversionHelper.createTransactionStatusDetailsFromDTO(transaction.getStatusDetails());

        // Refund details are null when the DTO has none, so callers must check before using them.
        SubmittedRefundDetails refundDetails = createSubmittedRefundDetailsFromDTO(transaction.getRefundDetails());

        return new DefaultSubmittedTransaction(transaction.getIdentifier(), statusDetails, refundDetails);
    }

    private SubmittedRefundDetails createSubmittedRefundDetailsFromDTO(BackendRefundDetailsDTO refundDetails) {
        if (refundDetails == null) {
            return null;
        }

        // The status string is mapped to an enum by RefundDetailsStatusSerializer, whatever its
        // value.
        RefundDetailsStatus status = RefundDetailsStatusSerializer.getInstance().deserialize(refundDetails.getStatus());
        List<SubmittedRefundTransaction> refundTransactions = createSubmittedRefundTransactionsFromDTO(refundDetails.getRefundTransactions());

        return new DefaultSubmittedRefundDetails(status, refundTransactions);
    }

    private List<SubmittedRefundTransaction> createSubmittedRefundTransactionsFromDTO(List<BackendRefundTransactionDTO> refundTransactions) {
        // A null or empty list both give a new empty list, so refund details never carry a null
        // transaction list.
        if (refundTransactions == null || refundTransactions.isEmpty()) {
            return new ArrayList<>();
        }

        List<SubmittedRefundTransaction> result = new ArrayList<>();

        for (BackendRefundTransactionDTO refundTransaction : refundTransactions) {
            result.add(createSubmittedRefundTransactionFromDTO(refundTransaction));
        }

        return result;
    }

    private SubmittedRefundTransaction createSubmittedRefundTransactionFromDTO(BackendRefundTransactionDTO refundTransaction) {
        // Each refund gets its own status details through the same helper used for the parent
        // transaction.
        DefaultTransactionStatusDetails statusDetails = this.dtoConversionHelper.createTransactionStatusDetailsFromDTO(refundTransaction.getStatusDetails());

        return new DefaultSubmittedRefundTransaction(refundTransaction.getIdentifier(), statusDetails);
    }
}
