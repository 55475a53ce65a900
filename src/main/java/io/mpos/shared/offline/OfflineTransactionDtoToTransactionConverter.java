/*
 * Rebuilds a full Transaction from a locally stored offline transaction DTO so it can be shown
 * like any other transaction. createTransaction makes a DefaultTransaction from amount, currency
 * and type, then fills it in a fixed order: parameters, status details, card-present reader and
 * payment data, the signature attachment, and refunds. After that it sets the values every offline
 * transaction gets: an error derived from the status code, auto capture, offline mode and the
 * ended state. The deepLoading flag decides whether card-level data (ICC or magstripe information,
 * TLV cryptogram data and the signature image) is loaded or left out. Two switches turn the stored
 * status code into a TransactionStatus and an optional MposError, after approved and
 * pending-execution codes are folded into ACCEPTED_WAITING_FOR_SUBMISSION.
 */
package io.mpos.shared.offline;

import com.pelvinex.utils.Base64;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineAttachmentsDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineRefundTransactionDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineSignatureDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendTransactionParametersDTO;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionReaderDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.AccessoryTypeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSchemeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the two injected collaborators, so one instance can convert any number of
 * DTOs in turn; each call builds and returns a new transaction.
 */
public class OfflineTransactionDtoToTransactionConverter {

    /**
     * Log tag used when a stored creation date cannot be parsed.
     */
    private static final String TAG = "DtoToTxConverter";
    /**
     * Supplies the customer verification conversion and the receipt details conversion, both of
     * which take raw DTO values.
     */
    private final DTOConversionHelper dtoConversionHelper;
    /**
     * Parses the creation date strings of the transaction and of each refund into epoch
     * milliseconds.
     */
    private final DateFormat iso8601DateFormat;

    /**
     * Both collaborators are stored as given and used on every conversion; the converter does not
     * check them for null.
     */
    public OfflineTransactionDtoToTransactionConverter(DTOConversionHelper dtoConversionHelper,
                                                       DateFormat iso8601DateFormat) {
        this.dtoConversionHelper = dtoConversionHelper;
        this.iso8601DateFormat = iso8601DateFormat;
    }

    /**
     * Steps run in order because later ones read what earlier ones wrote: the error on the status
     * details set by populateStatusDetailsData, and the attachment step on the payment details
     * filled by populateCardPresentData. With deepLoading false, the result still has parameters,
     * status, reader, scheme, source, verification, refunds and receipt, but no ICC, magstripe or
     * signature data.
     */
    public Transaction createTransaction(LocalOfflineTransactionDTO dto, boolean deepLoading) {
        // Amount, currency and type go into the constructor; everything else on the transaction is
        // set through the setters and populate calls that follow.
        BigDecimal amount = dto.getParameters().getAmount();
        Currency currency = Currency.valueOf(dto.getParameters().getCurrency());
        // The stored type is a serialized string and is turned back into the TransactionType enum
        // by the shared serializer.
        TransactionType type = TransactionTypeSerializer.getInstance().deserialize(dto.getParameters().getType());

        DefaultTransaction transaction = new DefaultTransaction(amount, currency, type);
        transaction.setConfigurationToken(dto.getConfiguration());
        transaction.setIdentifier(dto.getIdentifier());
        // If the stored date cannot be parsed, the created timestamp becomes 0 rather than the
        // conversion failing.
        transaction.setCreatedTimestamp(createTimestampFromIso8601DateFormat(dto.getCreated()));

        // Subject, custom identifier, statement descriptor and the details block; tip adjusting is
        // switched off here.
        populateTransactionParametersData(transaction, dto.getParameters());
        // Must run before the error is derived further down, since that step reads the status
        // details code set here.
        populateStatusDetailsData(transaction, dto.getStatusDetails());
        // Always called: reader and basic payment details are loaded even when deepLoading is
        // false.
        populateCardPresentData(transaction, dto.getCardPresent(), deepLoading);
        // Runs after card-present data so the payment details it inspects already carry the
        // verification method, scheme and source.
        populateAttachmentData(transaction, dto.getAttachments(), deepLoading);
        populateRefundData(transaction, dto.getRefundTransactions());

        // Special data for mpos.Transactions performed in offline mode
        transaction.setError(createErrorForStatusDetailsCode(transaction.getStatusDetails().getCode()));
        // Every restored offline transaction is marked as auto-captured, whatever its stored
        // status.
        transaction.setAutoCapture(true);
        // Offline mode and ENDED state are set unconditionally, so a restored transaction never
        // looks like one still in progress.
        transaction.setMode(TransactionMode.OFFLINE);
        transaction.setState(TransactionState.ENDED);

        // Receipt details come from the helper's DTO conversion and are set last, after all other
        // data.
        transaction.setReceiptDetails(dtoConversionHelper.createReceiptDetailsFromDTO(dto.getReceiptDetails()));

        return transaction;
    }

    /**
     * A null or empty list means no refunds were made, and the transaction stays refundable only
     * in full. Any refund at all marks it REFUNDED, whatever the refunded amounts add up to. For
     * example, one partial refund of 2.00 on a 10.00 sale still yields REFUNDED with a one-element
     * refund list.
     */
    private void populateRefundData(DefaultTransaction transaction, List<BackendOfflineRefundTransactionDTO> refundTransactions) {
        // The cast assumes the transaction's refund details object is the DefaultRefundDetails
        // implementation, since the status setter is only reached through it.
        DefaultRefundDetails refundDetails = (DefaultRefundDetails) transaction.getRefundDetails();
        if (refundTransactions == null || refundTransactions.isEmpty()) {
            refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_FULL_ONLY);
        } else {
            refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDED);
            // Refunds are converted in list order, one RefundTransaction per DTO, and replace
            // whatever list the refund details held before.
            List<RefundTransaction> backendRefunds = new ArrayList<>();
            for (BackendOfflineRefundTransactionDTO refundDTO : refundTransactions) {
                backendRefunds.add(refundTransactionFromOfflineRefundTransaction(refundDTO));
            }
            refundDetails.setRefundTransactions(backendRefunds);
        }
    }

    /**
     * Builds one refund from its DTO. Type and code are fixed values rather than read from the
     * DTO: every stored refund comes back as a REFUND with code REFUND_BEFORE_CLEARING.
     */
    private RefundTransaction refundTransactionFromOfflineRefundTransaction(BackendOfflineRefundTransactionDTO refundTransactionDTO) {
        DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
        refundTransaction.setAmount(refundTransactionDTO.getAmount());
        refundTransaction.setCurrency(Currency.valueOf(refundTransactionDTO.getCurrency()));
        refundTransaction.setIdentifier(refundTransactionDTO.getIdentifier());
        refundTransaction.setType(TransactionType.REFUND);
        // Status details must be set before the status, because the next lines read the code back
        // from them.
        refundTransaction.setStatusDetails(createStatusDetailsFromDto(refundTransactionDTO.getStatusDetails()));
        refundTransaction.setCreatedTimestamp(createTimestampFromIso8601DateFormat(refundTransactionDTO.getCreated()));
        // Uses the same code-to-status table as the main transaction, so a refund whose stored
        // code is approved becomes ACCEPTED.
        refundTransaction.setStatus(createStatusForStatusDetailsCode(refundTransaction.getStatusDetails().getCode()));
        refundTransaction.setCode(TransactionTypeDetailsCode.REFUND_BEFORE_CLEARING);

        return refundTransaction;
    }

    /**
     * Loads the signature only when deep loading and only when the payment details report that a
     * signature is required; otherwise the method leaves the payment details as they are.
     */
    private void populateAttachmentData(DefaultTransaction transaction, BackendOfflineAttachmentsDTO attachments, boolean includePaymentDetails) {
        if (!includePaymentDetails) {
            return;
        }

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        if (paymentDetails.requiresSignature()) {
            // The wrapper is built around the transaction's own payment details object, so its
            // setters are how the signature type and bytes reach the transaction.
            PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper(paymentDetails);
            BackendOfflineSignatureDTO signatureDTO = attachments.getSignature();
            // A required signature that was never stored is left absent rather than treated as an
            // error.
            if (signatureDTO == null) {
                return;
            }
            // Type and data are handled independently, so a stored signature may come back with
            // only a type, only data, or both.
            String typeString = signatureDTO.getType();
            if (typeString != null) {
                // The stored type string must match a SignatureType constant name exactly.
                PaymentDetailsSignatureWrapper.SignatureType type = PaymentDetailsSignatureWrapper.SignatureType.valueOf(typeString);
                signatureWrapper.setType(type);
            }
            String signatureBase64String = signatureDTO.getData();
            if (signatureBase64String != null) {
                // The signature image is stored as Base64 text; NO_WRAP decoding is used for a
                // single unbroken line of Base64.
                byte[] signatureBytes = Base64.decode(signatureBase64String, Base64.NO_WRAP);
                signatureWrapper.setSignature(signatureBytes);
            }
        }
    }

    /**
     * Reader data is loaded before payment details; the include flag only affects how much payment
     * data is filled.
     */
    private void populateCardPresentData(DefaultTransaction transaction, BackendExecuteTransactionCardPresentDTO cardPresent, boolean includePaymentDetails) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        populateReaderData(transaction, cardPresent.getReader());
        populatePaymentDetailsData(paymentDetails, cardPresent, includePaymentDetails);
    }

    /**
     * Verification method, scheme and source are always set; the flag only controls the card-level
     * data added after them. The source set here drives the switch below, so it must be assigned
     * first.
     */
    private PaymentDetails populatePaymentDetailsData(DefaultPaymentDetails paymentDetails, BackendExecuteTransactionCardPresentDTO cardPresent, boolean includePaymentDetails) {
        paymentDetails.setCustomerVerificationDetailed(dtoConversionHelper.createCustomerVerificationDetailedFromDTOString(cardPresent.getVerificationMethod()));
        paymentDetails.setScheme(PaymentDetailsSchemeSerializer.getInstance().deserialize(cardPresent.getPaymentScheme()));
        paymentDetails.setSource(PaymentDetailsSourceSerializer.getInstance().deserialize(cardPresent.getMode()));

        // Shallow loading stops here, leaving no ICC or magstripe information on the payment
        // details.
        if (includePaymentDetails == false) {
            return paymentDetails;
        }

        // A switch on a null enum value throws NullPointerException, so an unknown or missing
        // source skips card data instead.
        if (paymentDetails.getSource() != null) {
            switch (paymentDetails.getSource()) {
                // Chip and both contactless sources (including NFC_MAGSTRIPE) are stored in the
                // ICC form; only the two swiped sources use the magstripe form. A source with no
                // case here adds no card data.
                case ICC:
                    populateIccInformation(paymentDetails, cardPresent);
                    break;
                case MAGNETIC_STRIPE:
                    populateMagstripeInformation(paymentDetails, cardPresent);
                    break;
                case MAGNETIC_STRIPE_FALLBACK:
                    populateMagstripeInformation(paymentDetails, cardPresent);
                    break;
                case NFC_ICC:
                    populateIccInformation(paymentDetails, cardPresent);
                    break;
                case NFC_MAGSTRIPE:
                    populateIccInformation(paymentDetails, cardPresent);
                    break;
            }
        }

        return paymentDetails;
    }

    /**
     * The ICC information object is attached before the ICC data check, so masked card data and
     * PIN or SRED blocks are kept even when no cryptogram data was stored.
     */
    private void populateIccInformation(DefaultPaymentDetails paymentDetails, BackendExecuteTransactionCardPresentDTO cardPresent) {
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
        IccInformation iccInformation = new IccInformation();
        iccInformation.setMaskedAccountNumber(cardPresent.getMaskedAccountNumber());
        iccInformation.setMaskedTrack2(cardPresent.getMaskedTrack2());
        // PIN data and its key serial number travel as a pair and are copied only when the PIN
        // block exists.
        if (cardPresent.getPin() != null) {
            iccInformation.setPinData(cardPresent.getPin().getData());
            iccInformation.setPinKSN(cardPresent.getPin().getKsn());
        }
        // Same pairing for the SRED block: data and key serial number are both taken or both left
        // unset.
        if (cardPresent.getSred() != null) {
            iccInformation.setSredData(cardPresent.getSred().getData());
            iccInformation.setSredKSN(cardPresent.getSred().getKsn());
        }
        wrapper.setIccInformation(iccInformation);

        // Without an ICC data block there is no ARQC, TC or AAC to restore, so the method ends
        // here.
        if (cardPresent.getIccData() == null) {
            return;
        }

        // ARQC, TC and AAC are each decoded on their own; a missing one leaves that slot on the
        // wrapper unset while the others are still filled.
        if (cardPresent.getIccData().getArqc() != null) {
            TlvObject[] arqcTlvObjects = tlvObjectsFromHexString(cardPresent.getIccData().getArqc());
            wrapper.setDataArqc(arqcTlvObjects);
        }
        if (cardPresent.getIccData().getTc() != null) {
            TlvObject[] tcTlvObjects = tlvObjectsFromHexString(cardPresent.getIccData().getTc());
            wrapper.setDataTc(tcTlvObjects);
        }
        if (cardPresent.getIccData().getAac() != null) {
            TlvObject[] aacTlvObjects = tlvObjectsFromHexString(cardPresent.getIccData().getAac());
            wrapper.setDataAac(aacTlvObjects);
        }
    }

    /**
     * Turns a hex string into bytes and parses them as one flat TLV sequence, so the same decoding
     * serves all three cryptogram fields.
     */
    private TlvObject[] tlvObjectsFromHexString(String dataHexString) {
        byte[] dataBytes = ByteHelper.fromHexString(dataHexString);
        return TLVHelper.deserializeFlatTlvObjects(dataBytes);
    }

    /**
     * Mirrors the ICC case but without TLV data; the magstripe form also records a scheme name.
     */
    private void populateMagstripeInformation(DefaultPaymentDetails paymentDetails, BackendExecuteTransactionCardPresentDTO cardPresent) {
        PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);

        // The scheme name is the name() string of the same scheme already set on the payment
        // details by populatePaymentDetailsData, deserialized again from the stored value.
        wrapper.setSchemeName(PaymentDetailsSchemeSerializer.getInstance().deserialize(cardPresent.getPaymentScheme()).name());

        MagstripeInformation magInformation = new MagstripeInformation();
        magInformation.setMaskedAccountNumber(cardPresent.getMaskedAccountNumber());
        magInformation.setMaskedTrack2(cardPresent.getMaskedTrack2());
        // As for ICC, PIN and SRED pairs are copied only when their block is present.
        if (cardPresent.getPin() != null) {
            magInformation.setPinData(cardPresent.getPin().getData());
            magInformation.setPinKSN(cardPresent.getPin().getKsn());
        }
        if (cardPresent.getSred() != null) {
            magInformation.setSredData(cardPresent.getSred().getData());
            magInformation.setSredKSN(cardPresent.getSred().getKsn());
        }
        wrapper.setMagstripeInformation(magInformation);
    }

    /**
     * The reader's stored type string is turned back into an accessory type enum and recorded with
     * its serial number on the transaction's accessory details, which the cast assumes is the
     * DefaultAccessoryDetails implementation.
     */
    private void populateReaderData(DefaultTransaction transaction, BackendExecuteTransactionReaderDataDTO readerDataDTO) {
        DefaultAccessoryDetails accessoryDetails = (DefaultAccessoryDetails) transaction.getAccessoryDetails();
        accessoryDetails.setAccessoryType(AccessoryTypeSerializer.getInstance().deserialize(readerDataDTO.getType()));
        accessoryDetails.setSerialNumber(readerDataDTO.getSerialNumber());
    }

    /**
     * Copies the free-form parameters and the nested details block; application fee, metadata and
     * included tip come straight from the DTO.
     */
    private void populateTransactionParametersData(DefaultTransaction transaction, BackendTransactionParametersDTO transactionParametersDTO) {
        transaction.setSubject(transactionParametersDTO.getSubject());
        transaction.setCustomIdentifier(transactionParametersDTO.getCustomIdentifier());
        transaction.setStatementDescriptor(transactionParametersDTO.getStatementDescriptor());

        DefaultTransactionDetails transactionDetails = (DefaultTransactionDetails) transaction.getDetails();
        transactionDetails.setApplicationFee(transactionParametersDTO.getDetails().getApplicationFee());
        transactionDetails.setMetadata(transactionParametersDTO.getDetails().getMetadata());
        transactionDetails.setIncludedTipAmount(transactionParametersDTO.getDetails().getIncludedTipAmount());
        // Tip adjustment is never allowed on a restored offline transaction, whatever the stored
        // details say.
        transactionDetails.setTipAdjustStatus(TipAdjustStatus.NOT_ADJUSTABLE);
    }

    /**
     * Status details are set first because the status is derived from their code after
     * normalization, not from the raw stored string.
     */
    private void populateStatusDetailsData(DefaultTransaction transaction, BackendStatusDetailsDTO statusDetailsDTO) {
        transaction.setStatusDetails(createStatusDetailsFromDto(statusDetailsDTO));
        transaction.setStatus(createStatusForStatusDetailsCode(transaction.getStatusDetails().getCode()));
    }

    /**
     * Shared by the main transaction and each refund, so both get the same code normalization;
     * description and developer description are copied as stored.
     */
    private DefaultTransactionStatusDetails createStatusDetailsFromDto(BackendStatusDetailsDTO dto) {
        DefaultTransactionStatusDetails statusDetails = new DefaultTransactionStatusDetails();
        statusDetails.setCode(createStatusDetailsCodeFromString(dto.getCode()));
        statusDetails.setDescription(dto.getDescription());
        statusDetails.setDeveloperDescription(dto.getDeveloperDescription());
        return statusDetails;
    }

    /**
     * Folds APPROVED and PENDING_WAITING_FOR_EXECUTION into ACCEPTED_WAITING_FOR_SUBMISSION, so a
     * restored transaction reports that it still has to be submitted. Example: a stored APPROVED
     * code becomes ACCEPTED_WAITING_FOR_SUBMISSION, which gives status ACCEPTED and no error.
     * Other codes, such as DECLINED_PIN_WRONG, pass through unchanged.
     */
    private TransactionStatusDetailsCodes createStatusDetailsCodeFromString(String codeString) {
        TransactionStatusDetailsCodes code = TransactionStatusDetailsCodesSerializer.getInstance().deserialize(codeString);
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
            case ACCEPTED_WAITING_FOR_SUBMISSION:
                code = TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION;
                break;
        }
        return code;
    }

    /**
     * DateFormat.parse reads from the start of the string and throws ParseException when no date
     * can be read there; that case is logged and mapped to 0, the epoch.
     */
    private long createTimestampFromIso8601DateFormat(String dateString) {
        try {
            return iso8601DateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "Cannot convert iso8601 formatted date to timestamp");
            return 0;
        }
    }

    /**
     * Accepted, initialized, pending, declined and aborted codes yield no error object: a decline
     * or abort is a result, not a failure. Only ERROR_ codes produce a DefaultMposError, grouped
     * into error types with a short message. Example: ERROR_SERVER_MALFORMED_REQUEST gives type
     * SERVER_INVALID_RESPONSE with its own message. Codes with no case here reach the trailing
     * return and also yield null.
     */
    private MposError createErrorForStatusDetailsCode(TransactionStatusDetailsCodes code) {
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
            case ACCEPTED_WAITING_FOR_SUBMISSION:
            case INITIALIZED_LOCALLY:
            case INITIALIZED_AT_SERVER:
            case INITIALIZED_AT_PROCESSOR:
            case INITIALIZED_WITH_REPLACEMENT:
            case INITIALIZED_TRANSACTION_REQUEST_PIN:
            case INITIALIZED_TRANSACTION_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO:
            case PENDING_WAITING_FOR_PROCESSOR:
            case PENDING_AWAITING_FINALIZATION:
            case APPROVED_PARTIALLY:
            case DECLINED_CARD_OR_TERMINAL_DECLINED:
            case DECLINED_PROCESSOR:
            case DECLINED_INVALID_TERMINAL_SOFTWARE:
            case DECLINED_INVALID_TERMINAL_CONFIGURATION:
            case DECLINED_INVALID_TERMINAL:
            case DECLINED_INVALID_SESSION_EXPIRED:
            case DECLINED_PIN_WRONG:
            case DECLINED_PIN_WRONG_TOO_OFTEN:
            case DECLINED_CARD_EXPIRED:
            case DECLINED_CARD_INVALID_SCHEME:
            case DECLINED_CARD_INVALID_PAN:
            case DECLINED_CARD_STOLEN:
            case DECLINED_CARD_USE_ORIGINAL:
            case DECLINED_PROCESSOR_EXCEEDS_WITHDRAWAL_COUNT_LIMIT:
            case DECLINED_PROCESSOR_PIN_ENTRY_NECESSARY:
            case DECLINED_PROCESSOR_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO:
            case DECLINED_PROCESSOR_INCONSISTENT_STATE:
            case DECLINED_PROCESSOR_UNCAPTURED_CHARGES_NOT_SUPPORTED:
            case DECLINED_MALFORMED_REQUEST:
            case DECLINED_MANIPULATION_SUSPECTED:
            case DECLINED_CARD_BLOCKED:
            case DECLINED_INSUFFICIENT_FUNDS:
            case DECLINED_TRANSACTION_FREQUENCY_EXCEEDED:
            case DECLINED_CARD_LOST:
            case DECLINED_INVALID_SCHEME:
            case DECLINED_INVALID_AMOUNT:
            case DECLINED_INVALID_CURRENCY:
            case DECLINED_INVALID_CONFIGURATION:
            case DECLINED_DUPLICATE_TRANSACTION:
            case DECLINED_INVALID_PAYMENT_CODE:
            case DECLINED_INVALID_WORKFLOW:
            case DECLINED_PROCESSOR_CARD_EXPIRED:
            case DECLINED_PROCESSOR_REFUND_NOT_POSSIBLE:
            case DECLINED_PROCESSOR_TEMPORARILY_BLACKLISTED:
            case DECLINED_AMOUNT_EXCEEDS_LIMIT:
            case DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC:
            case DECLINED_CARD_OR_TERMINAL_DECLINED_2ND_GEN_AC:
            case DECLINED_FORBIDDEN_CARD_CAPTURE_CARD:
            case DECLINED_AUTHORIZATION_PROCESSOR_MALFUNCTION:
            case DECLINED_CARD_MAGSTRIPE_SERVICE_CODE_RISK_CHECK_FAILED:
            case DECLINED_CARD_INVALID_START_DATE_ICC:
            case DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC_EXPIRED_APPLICATION:
            case DECLINED_CARD_MAGSTRIPE_SERVICE_CODE_RISK_CHECK_FAILED_USE_CHIP:
            case DECLINED_CARD_INVALID_START_DATE_MAGSTRIPE:
            case DECLINED_AUTHORIZATION_PROCESSOR_TIMEOUT:
            case DECLINED_CARD_ALREADY_ACTIVE:
            case DECLINED_FORBIDDEN_APPLICATION:
            case DECLINED_FRAUD:
            case DECLINED_INACTIVE_PROCESSING_PATH:
            case DECLINED_INVALID_CLERK:
            case DECLINED_INVALID_CVN:
            case DECLINED_MERCHANT_REJECTED:
            case DECLINED_PARTIAL_APPROVAL_OR_VERBAL_AUTHORIZATION_REQUIRED:
            case DECLINED_RELOAD_LIMIT_EXCEEDED:
            case DECLINED_VERIFICATION_FAILED:
            case ABORTED_SHOPPER_REMOVED_CARD:
            case ABORTED_SHOPPER_ABORTED:
            case ABORTED_MERCHANT_ABORTED:
            case ABORTED_PRESENT_CARD_TIMED_OUT:
            case ABORTED_PIN_ENTRY_TIMED_OUT:
            case ABORTED_MERCHANT_MANUALLY_REVERTED:
                return null;
            case ERROR_INVALID_PROCESSOR_FORMAT:
            case ERROR_INVALID_PROCESSOR_STATUS:
            case ERROR_MISSING_PROCESSOR_SESSION:
            case ERROR_INVALID_PROCESSOR_SESSION:
            case ERROR_INVALID_PROCESSOR_NONCE:
            case ERROR_PROCESSOR_CONNECTION_ERROR:
            case ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_UNRESOLVED:
            case ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_RESOLVED:
            case ERROR_PROCESSOR_PAYMENT_DETAILS_EXTRACTION_FAILED:
            case ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS:
            case ERROR_PROCESSOR_INVALID_CONFIGURATION:
            case ERROR_PROCESSOR_MALFORMED_REQUEST:
            case ERROR_PROCESSOR_TRANSACTION_ALREADY_IN_PROGRESS:
            case ERROR_PROCESSOR_CONNECTION_NO_RESPONSE:
            case ERROR_TERMINAL_ERROR:
                // Processor-side codes and the generic terminal error share one TRANSACTION_ERROR
                // with the same message.
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Processor/Terminal error");
            case ERROR_TERMINAL_TIMEOUT:
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Terminal timed out");
            case ERROR_TERMINAL_BATTERY_LOW:
                return new DefaultMposError(ErrorType.ACCESSORY_BATTERY_LOW, "Accessory battery is critically low");
            case ERROR_SERVER_INVALID_RESPONSE:
                return new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server returned an invalid response");
            case ERROR_SERVER_UNAVAILABLE:
                return new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Server unavailable");
            case ERROR_SERVER_MALFORMED_REQUEST:
                return new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server reported a malformed request");
            case ERROR_SERVER_INVALID_TRANSACTION_TYPE:
            case ERROR_SERVER_INVALID_TRANSACTION_STATUS:
            case ERROR_SERVER_INVALID_REFUND_AMOUNT:
            case ERROR_SERVER_INVALID_TRANSACTION:
            case ERROR_TRANSACTION_PENDING_MANUAL_REVIEW:
            case ERROR_TRANSACTION_UNABLE_TO_PERSIST:
            case ERROR_AUTOREVERSAL_INCONCLUSIVE:
            case ERROR_AUTOREVERSAL_ERROR:
            case ERROR_AUTOREVERSAL_LOGOUT:
                // Server-side validation, manual review, persistence and auto-reversal codes all
                // map to the generic transaction error.
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Transaction error");
            case ERROR_SESSION_TIMEOUT:
            case ERROR_SERVER_TIMEOUT:
                // Session and server timeouts share the SERVER_TIMEOUT type.
                return new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Server/Session timed out");
            case ERROR_SERVER_AUTHENTICATION_FAILED:
                return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Server authentication failed");
            case ERROR_SERVER_PINNING_FAILED:
                return new DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, "Server pinning failed");
            case ERROR_SERVER_ACCESSORY_DEACTIVATED:
            case ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT:
                // Both accessory problems reported by the server share the SERVER_ERROR type.
                return new DefaultMposError(ErrorType.SERVER_ERROR, "Server indicated accessory error");
            case ERROR_APPROVED_OFFLINE:
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Transaction was incorrectly approved offline");
        }
        return null;
    }

    /**
     * Groups codes into four outcomes: accepted codes (including PENDING_AWAITING_FINALIZATION)
     * give ACCEPTED; initialized states, PENDING_WAITING_FOR_PROCESSOR and all ERROR_ codes give
     * ERROR; DECLINED_ codes give DECLINED; ABORTED_ codes give ABORTED. A code with no case here
     * falls through to UNKNOWN. Example: INITIALIZED_LOCALLY yields ERROR, since an offline
     * transaction restored in that state never completed.
     */
    private TransactionStatus createStatusForStatusDetailsCode(TransactionStatusDetailsCodes code) {
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
            case ACCEPTED_WAITING_FOR_SUBMISSION:
            case PENDING_AWAITING_FINALIZATION:
                return TransactionStatus.ACCEPTED;
            case INITIALIZED_LOCALLY:
            case INITIALIZED_AT_SERVER:
            case INITIALIZED_AT_PROCESSOR:
            case INITIALIZED_WITH_REPLACEMENT:
            case INITIALIZED_TRANSACTION_REQUEST_PIN:
            case INITIALIZED_TRANSACTION_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO:
            case PENDING_WAITING_FOR_PROCESSOR:
            case ERROR_INVALID_PROCESSOR_FORMAT:
            case ERROR_INVALID_PROCESSOR_STATUS:
            case ERROR_MISSING_PROCESSOR_SESSION:
            case ERROR_INVALID_PROCESSOR_SESSION:
            case ERROR_INVALID_PROCESSOR_NONCE:
            case ERROR_PROCESSOR_CONNECTION_ERROR:
            case ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_UNRESOLVED:
            case ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_RESOLVED:
            case ERROR_PROCESSOR_PAYMENT_DETAILS_EXTRACTION_FAILED:
            case ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS:
            case ERROR_PROCESSOR_INVALID_CONFIGURATION:
            case ERROR_PROCESSOR_MALFORMED_REQUEST:
            case ERROR_PROCESSOR_TRANSACTION_ALREADY_IN_PROGRESS:
            case ERROR_PROCESSOR_CONNECTION_NO_RESPONSE:
            case ERROR_TERMINAL_ERROR:
            case ERROR_TERMINAL_TIMEOUT:
            case ERROR_TERMINAL_BATTERY_LOW:
            case ERROR_SERVER_INVALID_RESPONSE:
            case ERROR_SERVER_UNAVAILABLE:
            case ERROR_SERVER_MALFORMED_REQUEST:
            case ERROR_SERVER_INVALID_TRANSACTION_TYPE:
            case ERROR_SERVER_INVALID_TRANSACTION_STATUS:
            case ERROR_SERVER_INVALID_REFUND_AMOUNT:
            case ERROR_SERVER_INVALID_TRANSACTION:
            case ERROR_TRANSACTION_PENDING_MANUAL_REVIEW:
            case ERROR_TRANSACTION_UNABLE_TO_PERSIST:
            case ERROR_AUTOREVERSAL_INCONCLUSIVE:
            case ERROR_AUTOREVERSAL_ERROR:
            case ERROR_AUTOREVERSAL_LOGOUT:
            case ERROR_SESSION_TIMEOUT:
            case ERROR_SERVER_TIMEOUT:
            case ERROR_SERVER_AUTHENTICATION_FAILED:
            case ERROR_SERVER_PINNING_FAILED:
            case ERROR_SERVER_ACCESSORY_DEACTIVATED:
            case ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT:
            case ERROR_APPROVED_OFFLINE:
            case ERROR_CARD_INVALID_CARD:
            case ERROR_CARD_UNSUPPORTED_CARD:
            case ERROR_AVS_UNAVAILABLE:
            case ERROR_INVALID_CUSTOMER_SIGNATURE:
            case ERROR_SDK_INTERNAL_ERROR:
                // Unlike the error table above, every ERROR_ code listed here, including card,
                // AVS, signature and SDK errors, gives status ERROR.
                return TransactionStatus.ERROR;
            case DECLINED_CARD_OR_TERMINAL_DECLINED:
            case DECLINED_PROCESSOR:
            case DECLINED_INVALID_TERMINAL_SOFTWARE:
            case DECLINED_INVALID_TERMINAL_CONFIGURATION:
            case DECLINED_INVALID_TERMINAL:
            case DECLINED_INVALID_SESSION_EXPIRED:
            case DECLINED_PIN_WRONG:
            case DECLINED_PIN_WRONG_TOO_OFTEN:
            case DECLINED_CARD_EXPIRED:
            case DECLINED_CARD_INVALID_SCHEME:
            case DECLINED_CARD_INVALID_PAN:
            case DECLINED_CARD_STOLEN:
            case DECLINED_CARD_USE_ORIGINAL:
            case DECLINED_PROCESSOR_EXCEEDS_WITHDRAWAL_COUNT_LIMIT:
            case DECLINED_PROCESSOR_PIN_ENTRY_NECESSARY:
            case DECLINED_PROCESSOR_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO:
            case DECLINED_PROCESSOR_INCONSISTENT_STATE:
            case DECLINED_PROCESSOR_UNCAPTURED_CHARGES_NOT_SUPPORTED:
            case DECLINED_MALFORMED_REQUEST:
            case DECLINED_MANIPULATION_SUSPECTED:
            case DECLINED_CARD_BLOCKED:
            case DECLINED_INSUFFICIENT_FUNDS:
            case DECLINED_TRANSACTION_FREQUENCY_EXCEEDED:
            case DECLINED_CARD_LOST:
            case DECLINED_INVALID_SCHEME:
            case DECLINED_INVALID_AMOUNT:
            case DECLINED_INVALID_CURRENCY:
            case DECLINED_INVALID_CONFIGURATION:
            case DECLINED_DUPLICATE_TRANSACTION:
            case DECLINED_INVALID_PAYMENT_CODE:
            case DECLINED_INVALID_WORKFLOW:
            case DECLINED_PROCESSOR_CARD_EXPIRED:
            case DECLINED_PROCESSOR_REFUND_NOT_POSSIBLE:
            case DECLINED_PROCESSOR_TEMPORARILY_BLACKLISTED:
            case DECLINED_AMOUNT_EXCEEDS_LIMIT:
            case DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC:
            case DECLINED_CARD_OR_TERMINAL_DECLINED_2ND_GEN_AC:
            case DECLINED_FORBIDDEN_CARD_CAPTURE_CARD:
            case DECLINED_AUTHORIZATION_PROCESSOR_MALFUNCTION:
            case DECLINED_CARD_MAGSTRIPE_SERVICE_CODE_RISK_CHECK_FAILED:
            case DECLINED_CARD_INVALID_START_DATE_ICC:
            case DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC_EXPIRED_APPLICATION:
            case DECLINED_CARD_MAGSTRIPE_SERVICE_CODE_RISK_CHECK_FAILED_USE_CHIP:
            case DECLINED_CARD_INVALID_START_DATE_MAGSTRIPE:
            case DECLINED_AUTHORIZATION_PROCESSOR_TIMEOUT:
            case DECLINED_CARD_ALREADY_ACTIVE:
            case DECLINED_FORBIDDEN_APPLICATION:
            case DECLINED_FRAUD:
            case DECLINED_INACTIVE_PROCESSING_PATH:
            case DECLINED_INVALID_CLERK:
            case DECLINED_INVALID_CVN:
            case DECLINED_MERCHANT_REJECTED:
            case DECLINED_PARTIAL_APPROVAL_OR_VERBAL_AUTHORIZATION_REQUIRED:
            case DECLINED_RELOAD_LIMIT_EXCEEDED:
            case DECLINED_VERIFICATION_FAILED:
                return TransactionStatus.DECLINED;
            case ABORTED_SHOPPER_REMOVED_CARD:
            case ABORTED_SHOPPER_ABORTED:
            case ABORTED_MERCHANT_ABORTED:
            case ABORTED_PRESENT_CARD_TIMED_OUT:
            case ABORTED_PIN_ENTRY_TIMED_OUT:
            case ABORTED_MERCHANT_MANUALLY_REVERTED:
                return TransactionStatus.ABORTED;
        }
        // Reached only by codes that match no case above; they get UNKNOWN rather than an
        // exception.
        return TransactionStatus.UNKNOWN;
    }


}
