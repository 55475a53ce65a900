/*
 * Turns stored transactions into the DTOs used for offline batch submission to the backend and for
 * local offline storage. The public entry points build either a batch request from a list or a
 * single local DTO. Both reuse the same private builders for parameters, card-present data,
 * signature attachments, status codes and refunds. A transaction's refund status decides how an
 * accepted-but-unsubmitted status code is reported. Timestamps pass through the one injected
 * DateFormat, and card-present and receipt data through the injected DTOConversionHelper.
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
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionParametersDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionToOfflineTransactionDtoConverter {

	/**
	 * Builds the card-present and receipt DTOs; shared by both public entry points.
	 */
	private final DTOConversionHelper dtoConversionHelper;
	/**
	 * Formats every timestamp in the output, refund timestamps included, so its pattern and time
	 * zone decide the date strings sent.
	 */
	private final DateFormat iso8601DateFormat;

	public TransactionToOfflineTransactionDtoConverter(DTOConversionHelper dtoConversionHelper, DateFormat iso8601DateFormat) {
		this.dtoConversionHelper = dtoConversionHelper;
		this.iso8601DateFormat = iso8601DateFormat;
	}

	/**
	 * A null or empty list gives a request whose transaction list is null, not empty.
	 */
	public BackendBatchSubmissionRequestDTO createBatchSubmissionRequestDTO(String batchIdentifier, List<? extends BaseTransaction> transactions) {
		return new BackendBatchSubmissionRequestDTO(batchIdentifier, createBackendOfflineTransactionsDTO(transactions));
	}

	private List<BackendOfflineTransactionDTO> createBackendOfflineTransactionsDTO(List<? extends BaseTransaction> transactions) {
		if (transactions == null || transactions.isEmpty()) {
			return null;
		}

		List<BackendOfflineTransactionDTO> backendTransactions = new ArrayList<>();
		for (BaseTransaction transaction : transactions) {
			// Each element must be a DefaultTransaction at runtime, or this cast throws
			// ClassCastException. Output order follows input order.
			backendTransactions.add(createBackendOfflineTransactionDTO((DefaultTransaction) transaction));
		}
		return backendTransactions;
	}

	private BackendOfflineTransactionDTO createBackendOfflineTransactionDTO(DefaultTransaction transaction) {

		// Refund details must be non-null. A transaction counts as a refund only when its refund
		// status is REFUNDED. This flag only changes how ACCEPTED_WAITING_FOR_SUBMISSION is
		// reported.
		boolean isRefund = transaction.getRefundDetails().getStatus() == RefundDetailsStatus.REFUNDED;

		return new BackendOfflineTransactionDTO(
				transaction.getConfigurationToken(),
				transaction.getIdentifier(),
				createISO8601FormattedDate(transaction.getCreatedTimestamp()),
				createTransactionParametersDTO(transaction),
				createExecuteTransactionCardPresentDTO(transaction),
				createAttachmentsDTO(transaction),
				createStatusDetailsDTO(transaction.getStatusDetails(), isRefund),
				createRefundTransactionsDTO(transaction));
	}

	public LocalOfflineTransactionDTO createLocalOfflineTransactionDTO(final DefaultTransaction transaction) {
		boolean isRefund = transaction.getRefundDetails().getStatus() == RefundDetailsStatus.REFUNDED;

		// Carries the same fields as the backend DTO, plus receipt details converted by the helper
		// and placed first. When adding a field, keep both builders in step.
		return new LocalOfflineTransactionDTO(dtoConversionHelper.createBackendReceiptDetailsDTO(transaction.getReceiptDetails()),
				transaction.getConfigurationToken(),
				transaction.getIdentifier(),
				createISO8601FormattedDate(transaction.getCreatedTimestamp()),
				createTransactionParametersDTO(transaction),
				createExecuteTransactionCardPresentDTO(transaction),
				createAttachmentsDTO(transaction),
				createStatusDetailsDTO(transaction.getStatusDetails(), isRefund),
				createRefundTransactionsDTO(transaction));
	}

	private BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(DefaultTransaction transaction) {
		BackendExecuteTransactionCardPresentDTO backendExecuteTransactionCardPresentDTO = dtoConversionHelper.createExecuteTransactionCardPresentDTO(transaction);
		// The helper's DTO must have a non-null reader. Its configuration is overwritten with the
		// transaction's configuration token, the same token sent at top level.
		backendExecuteTransactionCardPresentDTO.getReader().setConfiguration(transaction.getConfigurationToken());
		return backendExecuteTransactionCardPresentDTO;
	}

	private List<BackendOfflineRefundTransactionDTO> createRefundTransactionsDTO(final DefaultTransaction transaction) {
		List<RefundTransaction> refundTransactions = transaction.getRefundDetails().getRefundTransactions();

		// No refunds gives null rather than an empty list, matching the rule for the transaction
		// list.
		if (refundTransactions == null || refundTransactions.isEmpty()) {
			return null;
		}

		List<BackendOfflineRefundTransactionDTO> backendRefundTransactionDTOs = new ArrayList<>();
		for (RefundTransaction refundTransaction : refundTransactions) {
			backendRefundTransactionDTOs.add(createRefundTransactionDTO(refundTransaction));
		}

		return backendRefundTransactionDTOs;
	}

	private BackendOfflineRefundTransactionDTO createRefundTransactionDTO(RefundTransaction refundTransaction) {
		// Refund entries always convert their status with isRefund true, so a refund waiting for
		// submission is reported as APPROVED whatever the parent's own refund status is.
		return new BackendOfflineRefundTransactionDTO(
				refundTransaction.getAmount(),
				refundTransaction.getIdentifier(),
				createISO8601FormattedDate(refundTransaction.getCreatedTimestamp()),
				refundTransaction.getCurrency().name(),
				createStatusDetailsDTO(refundTransaction.getStatusDetails(), true));
	}

	private BackendTransactionParametersDTO createTransactionParametersDTO(DefaultTransaction transaction) {
		return new BackendTransactionParametersDTO(transaction.getAmount(),
				transaction.getCurrency().name(),
				TransactionTypeSerializer.getInstance().serialize(transaction.getType()),
				transaction.getCustomIdentifier(),
				transaction.getSubject(),
				createTransactionDetailsDTO(transaction.getDetails()));
	}

	private BackendTransactionDetailsDTO createTransactionDetailsDTO(TransactionDetails details) {
		// Only the included tip amount and metadata are carried; the other three constructor
		// arguments are fixed to null, null and false.
		return new BackendTransactionDetailsDTO(details.getIncludedTipAmount(), null, details.getMetadata(), null, false);
	}

	private BackendStatusDetailsDTO createStatusDetailsDTO(TransactionStatusDetails statusDetails, boolean isRefund) {
		BackendStatusDetailsDTO statusDetailsDTO = new BackendStatusDetailsDTO();
		statusDetailsDTO.setCode(createTransactionStatusDetailsCodeString(statusDetails.getCode(), isRefund));
		return statusDetailsDTO;
	}

	private String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes code, boolean isRefund) {
		// Example: a sale with code ACCEPTED_WAITING_FOR_SUBMISSION whose refund status is not
		// REFUNDED becomes PENDING_WAITING_FOR_EXECUTION. The same code on a REFUNDED transaction,
		// or on any refund entry, becomes APPROVED. Every other code goes through the shared
		// serializer.
		switch (code) {
			case ACCEPTED_WAITING_FOR_SUBMISSION:
				if (isRefund) {
					return "APPROVED";
				} else {
					return "PENDING_WAITING_FOR_EXECUTION";
				}
			default:
				return TransactionStatusDetailsCodesSerializer.getInstance().serialize(code);
		}
	}

	private BackendOfflineAttachmentsDTO createAttachmentsDTO(DefaultTransaction transaction) {
		BackendOfflineAttachmentsDTO attachmentDto = new BackendOfflineAttachmentsDTO();

		// Payment details must be a DefaultPaymentDetails for this cast to work. With no signature
		// required, or with an UNKNOWN signature type, an empty attachments DTO is returned rather
		// than null.
		DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
		// Check paymentDetails
		if (!paymentDetails.requiresSignature()) {
			return attachmentDto;
		} else {
			PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper(paymentDetails);
			if (signatureWrapper.getType() == PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN) {
				return attachmentDto;
			}

			// Get the signature data, if not null encoded signature data (flag 2: no line wrapping)
			String encodedSignatureData = null;
			// Without signature bytes the encoded data stays null, so the DTO can carry a type but
			// no image.
			if (signatureWrapper.getSignature() != null) {
				encodedSignatureData = Base64.encodeToString(signatureWrapper.getSignature(), 2);
			}

			// A skipped signature is reported as ON_RECEIPT. The types are compared by their enum
			// names.
			if (signatureWrapper.getType().name().equals(PaymentDetailsSignatureWrapper.SignatureType.SKIPPED.name())) {
				signatureWrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT);
			}

			BackendOfflineSignatureDTO attachmentSignatureDto = new BackendOfflineSignatureDTO(
					signatureWrapper.getType().name(), encodedSignatureData);
			attachmentDto = new BackendOfflineAttachmentsDTO(attachmentSignatureDto);
		}

		return attachmentDto;
	}

	/**
	 * Input is milliseconds since the epoch, as read from the created timestamps of transactions
	 * and refunds.
	 */
	private String createISO8601FormattedDate(long timeInMillis) {
		Date date = new Date(timeInMillis);
		return iso8601DateFormat.format(date);
	}
}
