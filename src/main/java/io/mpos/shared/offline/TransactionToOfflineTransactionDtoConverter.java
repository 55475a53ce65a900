/*
 * Converts transactions into the DTOs used for offline storage and batch submission.
 * createBatchSubmissionRequestDTO wraps a transaction list together with a configuration token,
 * and createLocalOfflineTransactionDTO builds the locally stored form, which also carries receipt
 * details. Both per-transaction paths assemble the same parts in the same way: a formatted
 * creation time, parameters, card-present data, a signature attachment, a status code and a refund
 * list. The status code of ACCEPTED_WAITING_FOR_SUBMISSION depends on whether the transaction was
 * refunded. Callers must pass DefaultTransaction instances whose payment details are
 * DefaultPaymentDetails, because both are cast without a check.
 */
package io.mpos.shared.offline;

import com.pelvinex.utils.Base64;

import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionRequestDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineAttachmentsDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineRefundTransactionDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineSignatureDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineTransactionDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendTransactionParametersDTO;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionToOfflineTransactionDtoConverter {

    private final DTOConversionHelper dtoConversionHelper;
    /**
     * Formats every creation timestamp, for the transaction itself and for each of its refunds.
     */
    private final DateFormat iso8601DateFormat;

    public TransactionToOfflineTransactionDtoConverter(DTOConversionHelper dtoConversionHelper, DateFormat iso8601DateFormat) {
        this.dtoConversionHelper = dtoConversionHelper;
        this.iso8601DateFormat = iso8601DateFormat;
    }

    /**
     * The token is passed through unchanged. A null or empty transaction list produces a request
     * with a null transaction list.
     */
    public BackendBatchSubmissionRequestDTO createBatchSubmissionRequestDTO(String configurationToken, List<? extends Transaction> transactions) {
        return new BackendBatchSubmissionRequestDTO(
                configurationToken,
                createBackendOfflineTransactionsDTO(transactions));
    }

    /**
     * Each element is cast to DefaultTransaction, so any other Transaction implementation throws
     * ClassCastException partway through the loop.
     */
    private List<BackendOfflineTransactionDTO> createBackendOfflineTransactionsDTO(List<? extends Transaction> transactions) {
        if (transactions == null || transactions.isEmpty()) {
            return null;
        } else {
            List<BackendOfflineTransactionDTO> backendOfflineTransactions = new ArrayList<>();
            for (Transaction transaction : transactions) {
                backendOfflineTransactions.add(
                        createBackendOfflineTransactionDTO((DefaultTransaction) transaction));
            }
            return backendOfflineTransactions;
        }
    }

    private BackendOfflineTransactionDTO createBackendOfflineTransactionDTO(DefaultTransaction transaction) {
        // The refund state is computed once and decides how an offline-accepted status code is
        // reported.
        boolean isRefundedTransaction = transaction.getRefundDetails().getStatus() == RefundDetailsStatus.REFUNDED;
        return new BackendOfflineTransactionDTO(
                transaction.getConfigurationToken(),
                transaction.getIdentifier(),
                createISO8601FormattedDate(transaction.getCreatedTimestamp()),
                createTransactionParametersDTO(transaction),
                createExecuteTransactionCardPresentDTO(transaction),
                createAttachmentsDTO(transaction),
                createStatusDetailsDTO(transaction.getStatusDetails(), isRefundedTransaction),
                createRefundTransactionsDTO(transaction));
    }

    /**
     * Public counterpart of the backend DTO builder. It assembles the same fields plus receipt
     * details, which the helper builds from the transaction's receipt details.
     */
    public LocalOfflineTransactionDTO createLocalOfflineTransactionDTO(DefaultTransaction transaction) {
        boolean isRefundedTransaction = transaction.getRefundDetails().getStatus() == RefundDetailsStatus.REFUNDED;
        return new LocalOfflineTransactionDTO(
                dtoConversionHelper.createBackendReceiptDetailsDTO(transaction.getReceiptDetails()),
                transaction.getConfigurationToken(),
                transaction.getIdentifier(),
                createISO8601FormattedDate(transaction.getCreatedTimestamp()),
                createTransactionParametersDTO(transaction),
                createExecuteTransactionCardPresentDTO(transaction),
                createAttachmentsDTO(transaction),
                createStatusDetailsDTO(transaction.getStatusDetails(), isRefundedTransaction),
                createRefundTransactionsDTO(transaction));
    }

    private BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(DefaultTransaction transaction) {
        BackendExecuteTransactionCardPresentDTO executeTransactionCardPresentDTO = dtoConversionHelper.createExecuteTransactionCardPresentDTO(transaction);
        // The helper builds the card-present DTO, then the reader's configuration is overwritten
        // with the transaction's configuration token. This assumes getReader() returns non-null.
        executeTransactionCardPresentDTO.getReader().setConfiguration(transaction.getConfigurationToken());
        return executeTransactionCardPresentDTO;
    }

    /**
     * A null or empty refund list gives null, not an empty list.
     */
    private List<BackendOfflineRefundTransactionDTO> createRefundTransactionsDTO(DefaultTransaction transaction) {
        List<RefundTransaction> refundTransactions = transaction.getRefundDetails().getRefundTransactions();
        if (refundTransactions == null || refundTransactions.isEmpty()) {
            return null;
        } else {
            List<BackendOfflineRefundTransactionDTO> backendRefundTransactionDTOList = new ArrayList<>();
            for (RefundTransaction refundTransaction : refundTransactions) {
                backendRefundTransactionDTOList.add(
                        createRefundTransactionDTO(refundTransaction));
            }
            return backendRefundTransactionDTOList;
        }
    }

    /**
     * Refunds are always mapped with isRefundedTransaction set to true. A refund whose code is
     * ACCEPTED_WAITING_FOR_SUBMISSION is therefore reported as "APPROVED". Currency is sent as the
     * enum constant name.
     */
    private BackendOfflineRefundTransactionDTO createRefundTransactionDTO(RefundTransaction refundTransaction) {
        return new BackendOfflineRefundTransactionDTO(
                refundTransaction.getAmount(),
                refundTransaction.getIdentifier(),
                createISO8601FormattedDate(refundTransaction.getCreatedTimestamp()),
                refundTransaction.getCurrency().name(),
                createStatusDetailsDTO(refundTransaction.getStatusDetails(), true));
    }

    /**
     * Currency is written as its enum name and the type through TransactionTypeSerializer; details
     * must be non-null for createTransactionDetailsDTO.
     */
    private BackendTransactionParametersDTO createTransactionParametersDTO(DefaultTransaction transaction) {
        return new BackendTransactionParametersDTO(
                transaction.getAmount(),
                transaction.getCurrency().name(),
                TransactionTypeSerializer.getInstance().serialize(transaction.getType()),
                transaction.getCustomIdentifier(),
                transaction.getSubject(),
                transaction.getStatementDescriptor(),
                createTransactionDetailsDTO(transaction.getDetails())
        );
    }

    /**
     * Only the application fee, included tip and metadata are copied; the other three constructor
     * slots are fixed at null, null and false.
     */
    private BackendTransactionDetailsDTO createTransactionDetailsDTO(TransactionDetails details) {
        return new BackendTransactionDetailsDTO(
                details.getApplicationFee(),
                details.getIncludedTipAmount(),
                null,
                details.getMetadata(),
                null,
                false
        );
    }

    /**
     * Only the code is set on the status DTO; the status details object and its code must be
     * non-null.
     */
    private BackendStatusDetailsDTO createStatusDetailsDTO(TransactionStatusDetails statusDetails, boolean isRefundedTransaction) {
        BackendStatusDetailsDTO backendStatusDetailsDTO = new BackendStatusDetailsDTO();
        String statusDetailsString = createTransactionStatusDetailsCodeString(statusDetails.getCode(), isRefundedTransaction);
        backendStatusDetailsDTO.setCode(statusDetailsString);
        return backendStatusDetailsDTO;
    }

    /**
     * Example: for ACCEPTED_WAITING_FOR_SUBMISSION, a refunded transaction gives "APPROVED" and a
     * non-refunded one gives "PENDING_WAITING_FOR_EXECUTION"; every other code goes through
     * TransactionStatusDetailsCodesSerializer. A null code makes the switch throw
     * NullPointerException.
     */
    private String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes code, boolean isRefundedTransaction) {
        switch (code) {
            // offline-accepted transactions are reported according to their refund state
            case ACCEPTED_WAITING_FOR_SUBMISSION:
                return isRefundedTransaction ? "APPROVED" : "PENDING_WAITING_FOR_EXECUTION";
            default:
                return TransactionStatusDetailsCodesSerializer.getInstance().serialize(code);
        }
    }

    /**
     * Returns an empty attachments DTO when no signature is required or the signature type is
     * UNKNOWN.
     */
    private BackendOfflineAttachmentsDTO createAttachmentsDTO(DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        if (!paymentDetails.requiresSignature()) {
            return new BackendOfflineAttachmentsDTO();
        }

        PaymentDetailsSignatureWrapper wrapper = new PaymentDetailsSignatureWrapper(paymentDetails);
        PaymentDetailsSignatureWrapper.SignatureType type = wrapper.getType();
        if (type == PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN) {
            return new BackendOfflineAttachmentsDTO();
        }
        // Signature bytes are base64-encoded without line breaks (NO_WRAP). A missing signature
        // still produces a signature DTO that has the type name and null data.
        String signatureEncoded = wrapper.getSignature() != null
                ? Base64.encodeToString(wrapper.getSignature(), Base64.NO_WRAP)
                : null;

        BackendOfflineSignatureDTO backendOfflineSignatureDTO = new BackendOfflineSignatureDTO(
                wrapper.getType().name(),
                signatureEncoded);
        return new BackendOfflineAttachmentsDTO(backendOfflineSignatureDTO);
    }

    /**
     * The timestamp is read as milliseconds since the epoch, wrapped in a Date and formatted with
     * the injected DateFormat.
     */
    private String createISO8601FormattedDate(long createdTimestamp) {
        Date date = new Date(createdTimestamp);
        return iso8601DateFormat.format(date);
    }
}
