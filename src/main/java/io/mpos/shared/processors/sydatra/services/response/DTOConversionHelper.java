/*
 * Translates between the backend's transport DTOs and the SDK's domain objects in both directions.
 * Incoming data enters mainly through createTransactionFromBackendTransactionDTO, which builds a
 * DefaultTransaction and hands each optional section to a private converter, recursing for
 * previous transactions; receipts are attached afterwards, either from an embedded DTO or, for
 * lists, by matching receipt identifiers to transaction identifiers. Outgoing payloads read card
 * data through wrapper classes laid over a DefaultPaymentDetails, and the payment source decides
 * whether the ICC, magstripe, manual-input or alternative-payment-method holder is read. Other
 * converters cover whitelisted readers, accessory keys, processing options, metrics and the
 * mapping of backend error codes to MposError types. State shared between calls is limited to
 * three mapper objects held in final fields and the singleton instance whose monitor the
 * synchronized methods lock.
 */
package io.mpos.shared.processors.sydatra.services.response;

import com.pelvinex.utils.Base64;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.core.common.obfuscated.DefaultClearingDetails;
import io.mpos.core.common.obfuscated.DefaultReceipt;
import io.mpos.core.common.obfuscated.UpdateStepConfiguration;
import io.mpos.core.common.obfuscated.EncryptionState;
import io.mpos.core.common.obfuscated.EncryptionState.EncryptionFlag;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.TimeHelper;
import io.mpos.shared.paymentdetails.BypassedVerificationMethod;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsAlternativePaymentMethodWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.sydatra.services.response.dto.AdditionalCustomerVerification;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryFileDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAvsDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCaptureTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCardDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendClearingDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCustomerVerificationDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCustomerVerificationSignatureDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccCardDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccStatusDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendEncryptedDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendErrorDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionEncryptedDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionIccDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionReaderDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServiceResponseResultDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGiftCardDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendPaymentDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendPaymentDetailsIccDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendReaderDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendReceiptDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendReceiptDetailsEntityDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendReceiptLineItemDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRegisterAndExecuteTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendShopperDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTipAdjustTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionAlternativePaymentMethodDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionReceiptDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionResponseEmbeddedDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionResponseEmbeddedListsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionVerificationResultsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.Certificate;
import io.mpos.shared.processors.sydatra.services.response.dto.KeyIksn;
import io.mpos.shared.processors.sydatra.services.response.dto.TippingParametersDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.mappers.AidConstraintsMapper;
import io.mpos.shared.processors.sydatra.services.response.dto.mappers.EncryptedDataMapper;
import io.mpos.shared.processors.sydatra.services.response.dto.mappers.GiftCardMapper;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.AccessoryTypeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.BypassedVerificationMethodSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.CurrencySerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsCustomerVerificationDetailedSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsCustomerVerificationSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsFallbackReasonSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSchemeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.ProcessingOptionsSerializers;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.ReceiptLineItemKeySerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.RefundDetailsProcessSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.RefundDetailsStatusSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TipAdjustStatusSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeDetailsCodeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionWorkflowTypeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.WhitelistAccessorySerializers;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessory.RequiredEncryption;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage;
import io.mpos.shared.transactions.AvsDetails;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultAvsDetails;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultIncrementalAuthorizationDetails;
import io.mpos.shared.transactions.DefaultIncrementalAuthorizationTransaction;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultReceiptDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultShopperDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.DefaultTransactionVerificationResults;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.shared.util.MultiBuffer;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.IncrementalAuthorizationTransaction;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

/**
 * Converts between backend DTOs and SDK domain objects in both directions. Most public methods are
 * synchronized on the helper, so conversions through the shared INSTANCE run one at a time. The
 * mapper fields are created once and reused for every call.
 */
public class DTOConversionHelper {

	/**
	 * Used in both directions: createGiftCardDetails turns the backend gift card block into domain
	 * details on incoming transactions, and createGiftCardData builds the gift card section of an
	 * execute payload.
	 */
	private final GiftCardMapper giftCardMapper = new GiftCardMapper();

	/**
	 * Serves two paths: the encrypted data block of a gift card execute payload, and, through
	 * createSredDataDTO, the encrypted data attached to a void payload. Both pass a
	 * DefaultTransaction.
	 */
	private final EncryptedDataMapper encryptedDataMapper = new EncryptedDataMapper();

	/**
	 * Read only when processing options carry AID constraints; createPriorities converts them into
	 * the container's constraint value.
	 */
	private final AidConstraintsMapper aidConstraintsMapper = new AidConstraintsMapper();

	/**
	 * Log tag for the warnings written when a tipping parameters subclass is not handled and when
	 * a payment scheme has no string key.
	 */
	public static final String TAG = "ConversionHelper";

	/**
	 * The class declares no constructor, so the default public one remains and further instances
	 * can be created. Each instance locks only its own monitor, so the one-at-a-time behaviour
	 * holds only among callers that share this instance.
	 */
	public static final DTOConversionHelper INSTANCE = new DTOConversionHelper();

	/**
	 * Converts without embedded receipts, so merchant and customer receipts stay unset.
	 */
	public synchronized Transaction createTransactionFromBackendTransactionResponseDataDTO(
			BackendTransactionResponseDataDTO backendTransactionResponseDataDTO) {
		// A null embedded DTO makes updateTransactionReceipts skip receipt handling entirely, so
		// the returned transaction has only what the transaction DTO itself supplies.
		return createTransactionFromBackendTransactionResponseDataDTO(backendTransactionResponseDataDTO, null);
	}

	/**
	 * Order matters here. The transaction is built first, then the response identifier is stamped
	 * as session identifier, then embedded receipts are attached. Last, the DCC candidates are
	 * narrowed. That last step only acts when the transaction DTO carried DCC details, because
	 * dccDetails is created during conversion; without them the response's DCC options are
	 * dropped.
	 */
	public synchronized Transaction createTransactionFromBackendTransactionResponseDataDTO(
			BackendTransactionResponseDataDTO backendTransactionResponseDataDTO,
            BackendTransactionResponseEmbeddedDTO backendTransactionResponseEmbeddedDTO) {
		// The cast holds because the single-argument converter always constructs and returns a
		// DefaultTransaction.
		DefaultTransaction transaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransactionResponseDataDTO
				.getTransaction());
		// The inner conversion never sets a session identifier, so the identifier of the response
		// wrapper, not one from the transaction DTO, becomes the session identifier here.
		transaction.setSessionIdentifier(backendTransactionResponseDataDTO.getIdentifier());
		updateTransactionReceipts(transaction, backendTransactionResponseEmbeddedDTO);
        if (backendTransactionResponseDataDTO.getDccOptions() != null) {
            DefaultDccDetails dccDetails = (DefaultDccDetails) transaction.getDccDetails();
            if (dccDetails != null) {
                // The response's supported schemes are passed to resetWithCandidates as received;
                // the DCC details built from the transaction DTO keep their other fields.
                dccDetails.resetWithCandidates(backendTransactionResponseDataDTO.getDccOptions().getSupportedSchemes());
            }
        }
		return transaction;
	}

	/**
	 * Converts one backend transaction, recursing once for each previous transaction in the chain.
	 * The created date is required; a null date throws when getTime is called. Optional sections
	 * are converted only when present, and otherwise keep whatever DefaultTransaction defaults to.
	 */
	public synchronized Transaction createTransactionFromBackendTransactionDTO(
			BackendTransactionDTO backendTransactionDTO) {
        // The amount is taken as received, while currency and type go through their serializer
        // singletons and may come back as whatever those return for unrecognised strings.
        BigDecimal amount = backendTransactionDTO.getAmount();
        Currency currency = CurrencySerializer.getInstance().deserialize(backendTransactionDTO.getCurrency());
        TransactionType type = TransactionTypeSerializer.getInstance().deserialize(backendTransactionDTO.getType());

		// The type given here is the backend's main type; a later step may still replace it with
		// INCREMENTAL_AUTHORIZATION when the type details code says so.
		DefaultTransaction transaction = new DefaultTransaction(amount, currency, type);
		transaction.setIdentifier(backendTransactionDTO.getIdentifier());
		transaction.setCustomIdentifier(backendTransactionDTO.getCustomIdentifier());
		transaction.setSubject(backendTransactionDTO.getSubject());
		
		// Status comes from the status serializer; the value is stored even if the serializer
		// cannot recognise the string.
		transaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(backendTransactionDTO.getStatus()));
		// State is always reset to IDLE here, whatever backend status was read; status and state
		// are tracked separately.
		transaction.setState(TransactionState.IDLE);
		
		transaction.setReferencedTransactionIdentifier(backendTransactionDTO.getReferencedTransactionIdentifier());
		transaction.setGroupIdentifier(backendTransactionDTO.getGroupIdentifier());
		// This call runs before any optional section is read, so a transaction DTO without a
		// created date fails before anything else is converted.
		transaction.setCreatedTimestamp(backendTransactionDTO.getCreated().getTime());

		transaction.setStatementDescriptor(backendTransactionDTO.getStatementDescriptor());

		// The created time zone is applied only when the ISO 8601 string parses; otherwise the
		// transaction keeps its default zone.
		TimeZone timeZone = TimeHelper.extractTimeZoneFromIso8601String(backendTransactionDTO.getCreatedTimeZoned());
		if (timeZone != null) {
			transaction.setCreatedTimeZone(timeZone);
		}
		
		// The workflow must be resolved before payment details are converted, because
		// createPaymentDetailsFromDTO receives it as an argument.
		TransactionWorkflowType workflowType = TransactionWorkflowTypeSerializer.getInstance().deserialize(
				backendTransactionDTO.getWorkflow());
		// A missing or unknown workflow becomes UNKNOWN. Outgoing DTOs check for UNKNOWN and then
		// omit the workflow field.
		if (workflowType != null) {
			transaction.setWorkflow(workflowType);
		} else {
			transaction.setWorkflow(TransactionWorkflowType.UNKNOWN);
		}
		
		// Read from the separate internal override field, not from the main type; the same UNKNOWN
		// fallback as the workflow is applied when it is missing or not recognised.
		TransactionType internaltype = TransactionTypeSerializer.getInstance().deserialize(
				backendTransactionDTO.getInternalTypeOverride());
		if (internaltype != null) {
			transaction.setInternalTypeOverride(internaltype);
		} else {
			transaction.setInternalTypeOverride(TransactionType.UNKNOWN);
		}
		// Auto-capture is derived from the override type, not from the main type. Only a
		// PREAUTHORIZE override turns it off; a missing or unknown override becomes UNKNOWN just
		// above, so it leaves auto-capture on. This line must stay after setInternalTypeOverride
		// because it reads the value back.
		transaction.setAutoCapture(transaction.getInternalTypeOverride() != TransactionType.PREAUTHORIZE);
		transaction.setCaptured(backendTransactionDTO.getCaptured());

		// Each optional section below follows the same pattern: a null DTO section leaves the
		// transaction's default in place rather than writing null.
		BackendTransactionDetailsDTO backendTransactionDetailsDTO = backendTransactionDTO.getDetails();
		if (backendTransactionDetailsDTO != null) {
			transaction.setDetails(createTransactionDetailsFromDTO(backendTransactionDetailsDTO));
		}
		
		BackendPaymentDetailsDTO backendPaymentDetailsDTO = backendTransactionDTO.getPaymentDetails();
		if (backendPaymentDetailsDTO != null) {
			// The workflow is passed on so the factory can choose the payment details variant, so
			// it must be set above before this call.
			transaction.setPaymentDetails(createPaymentDetailsFromDTO(backendPaymentDetailsDTO, transaction
					.getWorkflow()));
		}
		
		BackendProcessingDetailsDTO backendProcessingDetailsDTO = backendTransactionDTO.getProcessingDetails();
		if (backendProcessingDetailsDTO != null) {
			// Processing details keep only the session identifier, identifier and timestamp; the
			// fourth constructor argument is always passed as null.
			transaction.setProcessingDetails(createProcessingDetailsFromDTO(backendProcessingDetailsDTO));
		}
		
		BackendReceiptDetailsDTO backendReceiptDetailsDTO = backendTransactionDTO.getReceiptDetails();
		// Receipt details are built only when an EMV application ID exists.
		// createReceiptDetailsFromDTO dereferences the EMV entity without checking it.
		if (backendReceiptDetailsDTO != null
				&& backendReceiptDetailsDTO.getEmv() != null
				&& backendReceiptDetailsDTO.getEmv().getApplicationID() != null) {
			transaction.setReceiptDetails(createReceiptDetailsFromDTO(backendReceiptDetailsDTO));
		}
		
		BackendRefundDetailsDTO backendRefundDetailsDTO = backendTransactionDTO.getRefundDetails();
		if (backendRefundDetailsDTO != null) {
			// Refund transactions inside are sorted by created date in the DTO's own list before
			// they are converted.
			transaction.setRefundDetails(createRefundDetailsFromDTO(backendRefundDetailsDTO));
		}

		final BackendIncrementalAuthorizationDetailsDTO incrementalAuthorizationDetailsDTO = backendTransactionDTO.getIncrementalAuthorizationDetails();
		if (incrementalAuthorizationDetailsDTO != null) {
			// The incremental authorization transactions get the same in-place date sort as
			// refunds, and each one is typed as INCREMENTAL_AUTHORIZATION.
			transaction.setIncrementalAuthorizationDetails(createIncrementalAuthorizationDetailsFromDTO(incrementalAuthorizationDetailsDTO));
		}

		BackendClearingDetailsDTO clearingDetailsDTO = backendTransactionDTO.getClearingDetails();
		if (clearingDetailsDTO != null) {
			// Clearing details are a field-for-field copy; null fields in the DTO stay null in the
			// result.
			transaction.setClearingDetails(createClearingDetailsFromDTO(clearingDetailsDTO));
		}

		BackendStatusDetailsDTO statusDetailsDTO = backendTransactionDTO.getStatusDetails();
        // Status details without a description are dropped, even if a code is present.
        if (statusDetailsDTO != null && statusDetailsDTO.getDescription() != null) {
			transaction.setStatusDetails(createTransactionStatusDetailsFromDTO(statusDetailsDTO));
		}
		
		BackendCardDetailsDTO backendCardDetailsDTO = backendTransactionDTO.getCardDetails();
		if (backendCardDetailsDTO != null) {
			// Card details are converted independently of payment details, so a transaction can
			// carry both a masked card number here and a masked account in its payment details.
			transaction.setCardDetails(createCardDetailsFromDTO(backendCardDetailsDTO));
		}
		
		BackendShopperDetailsDTO backendShopperDetailsDTO = backendTransactionDTO.getShopperDetails();
		if (backendShopperDetailsDTO != null) {
			// Only email and identifier are read from the shopper block.
			transaction.setShopperDetails(createShopperDetailsFromDTO(backendShopperDetailsDTO));
		}
		
		BackendTransactionDTO backendPreviousTransactionDTO = backendTransactionDTO.getPreviousTransaction();
		if (backendPreviousTransactionDTO != null) {
			// The recursive call re-enters this synchronized method on the same instance; Java
			// monitors are reentrant, so a chain of previous transactions converts without
			// blocking, with one call per link.
			transaction
					.setPreviousTransaction((DefaultTransaction) createTransactionFromBackendTransactionDTO(backendPreviousTransactionDTO));
		} else {
			// Cleared explicitly so a previous transaction can never carry over when the DTO has
			// none.
			transaction.setPreviousTransaction(null);
		}

        BackendDccDTO backendDccDTO = backendTransactionDTO.getDccDetails();
        if (backendDccDTO != null) {
            // The DefaultDccDetails created here is what the response-level converter later casts
            // and narrows with the response's supported schemes.
            transaction.setDccDetails(createDccDetails(backendDccDTO));
        }
		
		BackendTransactionVerificationResultsDTO verificationResults = backendTransactionDTO.getVerificationResults();
		if (verificationResults != null) {
			// The three results are passed to the constructor in the order AVS zip code, AVS
			// street, CVV.
			transaction.setVerificationResults(createVerificationResultDetails(verificationResults));
		}
		
		BackendAvsDetailsDTO avsDetailsDTO = backendTransactionDTO.getAvsDetails();
		if (avsDetailsDTO != null) {
			// AVS is written into the already converted payment details through the wrapper, so
			// this depends on the payment details step above.
			PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
			// The wrapper writes into the payment details object already stored on the
			// transaction, so no setter on the transaction is needed afterwards.
			manualInputWrapper.setAvsDetails(createAvsDetailsFromDTO(avsDetailsDTO));
		}

		BackendGiftCardDetailsDTO backendGiftCardDetailsDTO = backendTransactionDTO.getGiftCardDetails();
		if (null != backendGiftCardDetailsDTO) {
			// Conversion is left to the shared gift card mapper; a null gift card block skips it.
			transaction.setGiftCardDetails(giftCardMapper.createGiftCardDetails(backendGiftCardDetailsDTO));
		}

		// Both the type details block and its code must be present before the code is
		// deserialized.
		if (backendTransactionDTO.getTypeDetails() != null && backendTransactionDTO.getTypeDetails().getCode() != null) {
			final TransactionTypeDetailsCode transactionTypeDetailsCode =
					TransactionTypeDetailsCodeSerializer.getInstance().deserialize(backendTransactionDTO.getTypeDetails().getCode());
			// Only the INCREMENTAL_AUTHORIZATION details code replaces the type given to the
			// constructor. Other codes leave it unchanged.
			if (transactionTypeDetailsCode == TransactionTypeDetailsCode.INCREMENTAL_AUTHORIZATION) {
				// Example: a backend type string for a pre-authorization with a details code of
				// INCREMENTAL_AUTHORIZATION ends up typed INCREMENTAL_AUTHORIZATION, while
				// auto-capture was already derived from the internal override, not from this type.
				transaction.setType(TransactionType.INCREMENTAL_AUTHORIZATION);
			}
		}

		// Both the reader block and its details must be present; otherwise accessory details stay
		// unset on the transaction.
		if (backendTransactionDTO.getReader() != null && backendTransactionDTO.getReader().getDetails() != null) {
			// Only the reader serial number is kept; the other accessory details fields stay null.
			transaction.setAccessoryDetails(new DefaultAccessoryDetails(backendTransactionDTO.getReader().getDetails().getSerialNo(), null, null, null));
		}

		return transaction;
	}

    /**
     * Builds the DCC lookup request from a transaction that already has payment details; getSource
     * is called on them before any check. SRED data and masked PAN are taken from whichever
     * card-data holder matches the source. For MANUAL, an alternative payment method sends only
     * its account number, MOTO sends SRED and masked PAN, and other manual input sends neither.
     */
    public BackendDccRequestDTO createDccLookupDTO(DefaultTransaction transaction) {
        // One card DTO is filled with mode, scheme, optional reader and, depending on source,
        // encrypted card data and masked account number.
        final BackendDccCardDTO cardPresentDto = new BackendDccCardDTO();

        // The source is passed straight to the serializer, without the UNKNOWN-to-null filtering
        // that getSourceString applies for execute payloads.
        final String source = PaymentDetailsSourceSerializer.getInstance().serialize(transaction.getPaymentDetails().getSource());
        cardPresentDto.setMode(source);

        // Unlike getSchemeString, this sends the literal "UNKNOWN" for an unknown scheme rather
        // than leaving the field null.
        final String scheme = createPaymentDetailsSchemeString(transaction.getPaymentDetails().getScheme());
        cardPresentDto.setPaymentScheme(scheme);

        if (transaction.getAccessoryDetails() != null) {
            // The reader converter casts to DefaultAccessoryDetails, so the accessory details of a
            // transaction used here must be of that class when present.
            cardPresentDto.setReader(createExecuteTransactionReaderDataDTO(transaction.getAccessoryDetails()));
        }

        // When the payment details are not a DefaultPaymentDetails, no card data is added and the
        // request carries only mode, scheme, reader and time zone.
        if(transaction.getPaymentDetails() != null && transaction.getPaymentDetails() instanceof DefaultPaymentDetails) {
            final PaymentDetailsSource paymentDetailsSource = transaction.getPaymentDetails().getSource();
            // Both magstripe sources read MagstripeInformation; a missing holder leaves SRED and
            // masked account unset.
            if (paymentDetailsSource == PaymentDetailsSource.MAGNETIC_STRIPE || paymentDetailsSource == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK) {
                PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                final MagstripeInformation magstripeInformation = magstripeWrapper.getMagstripeInformation();
                if (magstripeInformation != null) {
                    cardPresentDto.setSred(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getSredData(),magstripeInformation.getSredKSN()));
                    cardPresentDto.setMaskedAccountNumber(magstripeInformation.getMaskedAccountNumber());
                }
            } else if (paymentDetailsSource == PaymentDetailsSource.ICC || paymentDetailsSource == PaymentDetailsSource.NFC_ICC || paymentDetailsSource == PaymentDetailsSource.NFC_MAGSTRIPE) {
                PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                final IccInformation iccInformation = paymentDetailsIccWrapper.getIccInformation();
                if (iccInformation != null) {
                    cardPresentDto.setSred(createExecuteTransactionEncryptedDataDTO(iccInformation.getSredData(), iccInformation.getSredKSN()));
                    cardPresentDto.setMaskedAccountNumber(paymentDetailsIccWrapper.getIccInformation().getMaskedAccountNumber());
                }
            } else if(paymentDetailsSource == PaymentDetailsSource.MANUAL) {
                DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                // The alternative payment method check comes first, so details that are both an
                // alternative payment method and MOTO take this branch and send only the account
                // number.
                if (paymentDetails.isAlternativePaymentMethod()) {
                    final PaymentDetailsAlternativePaymentMethodWrapper alternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(paymentDetails);
                    cardPresentDto.setMaskedAccountNumber(alternativePaymentMethodWrapper.getAccountNumber());
                }else if (paymentDetails.isMoto()) {
                    final PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                    final DefaultCardData cardData = manualInputWrapper.getCardData();
                    if (cardData != null) {
                        cardPresentDto.setSred((createExecuteTransactionEncryptedDataDTO(cardData.getSred(), cardData.getKsn())));
                        cardPresentDto.setMaskedAccountNumber(cardData.getMaskedPan());
                    }
                }
            }
        }

        // The request wraps the card DTO and adds the transaction's created time zone.
        final BackendDccRequestDTO dccRequestDTO = new BackendDccRequestDTO();
        dccRequestDTO.setCardPresent(cardPresentDto);

        // TimeHelper turns the created zone into the string form sent to the backend.
        dccRequestDTO.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(transaction.getCreatedTimeZone()));

        return dccRequestDTO;

    }

    /**
     * A field-by-field copy with no validation; null fields stay null.
     */
    private DefaultDccDetails createDccDetails(BackendDccDTO backendDccDTO) {
        // A fresh object per call, so each converted transaction owns its DCC details.
        DefaultDccDetails dccDetails = new DefaultDccDetails();
        dccDetails.setMarkup(backendDccDTO.getMarkup());
        dccDetails.setDccLookupStatus(backendDccDTO.getLookupStatus());
        dccDetails.setConvertedAmount(backendDccDTO.getConvertedAmount());
        dccDetails.setConvertedCurrency(backendDccDTO.getConvertedCurrency());
        dccDetails.setRate(backendDccDTO.getRate());
        dccDetails.setConversionHint(backendDccDTO.getConversionHint());
        dccDetails.setStatusDetails(backendDccDTO.getStatusDetails());
        dccDetails.setOptions(backendDccDTO.getOptions());
        return dccDetails;
    }

	/**
	 * The same conversion as the single-argument form, with embedded receipts attached afterwards.
	 */
	public synchronized Transaction createTransactionFromBackendTransactionDTO(
			BackendTransactionDTO backendTransactionDTO, BackendTransactionResponseEmbeddedDTO backendTransactionResponseEmbeddedDTO) {
		// Conversion runs first, then receipts are attached; the order matters only in that
		// receipts need the transaction object to exist.
		DefaultTransaction transaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransactionDTO);
		updateTransactionReceipts(transaction, backendTransactionResponseEmbeddedDTO);
		return transaction;
	}

    /**
     * Receipts are replaced only when present in the embedded DTO. A null embedded DTO or a
     * missing receipt leaves the current receipt untouched.
     */
    private synchronized void updateTransactionReceipts(DefaultTransaction transaction, BackendTransactionResponseEmbeddedDTO backendTransactionResponseEmbeddedDTO) {
        // Merchant and customer receipts are checked independently, so a response can update one
        // and leave the other as it was.
        if (backendTransactionResponseEmbeddedDTO != null) {
            BackendTransactionReceiptDTO merchantReceipt = backendTransactionResponseEmbeddedDTO.getMerchantReceipt();
            if (merchantReceipt != null) {
                // The receipt converter returns null only for a null DTO, which the check above
                // excludes, so a non-null receipt is always stored here.
                transaction.setMerchantReceipt(createReceiptFromBackendTransactionReceiptDTO(merchantReceipt));
            }
            BackendTransactionReceiptDTO customerReceipt = backendTransactionResponseEmbeddedDTO.getCustomerReceipt();
            if (customerReceipt != null) {
                transaction.setCustomerReceipt(createReceiptFromBackendTransactionReceiptDTO(customerReceipt));
            }
        }
    }

    /**
     * The tip flag is always copied. The included tip, total and purchase line items are added
     * only when a tip is included.
     */
    private void addTipInformation(DefaultReceipt target, BackendTransactionReceiptDTO source) {
        // Written before the optional items so the flag reflects the backend even when no tip line
        // items are added.
        target.setTipIncluded(source.isTipIncluded());
        if (source.isTipIncluded()) {
            // Each of the three amount DTOs must be non-null when a tip is included, because the
            // line item converter reads its label and value without a check. The items are
            // appended after the receipt's subject item.
            target.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, source.getIncludedTipAmountAndCurrency()));
            target.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, source.getTotalAmountAndCurrency()));
            target.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, source.getPurchaseAmountAndCurrency()));
        }
    }

    /**
     * Receipts are keyed by their receipt identifier value and matched to transactions by
     * transaction identifier. A receipt with no matching transaction is ignored, and a transaction
     * with no match keeps no receipt. If two receipts share an identifier, the later one in the
     * list replaces the earlier in the map. The transaction list itself must be non-null.
     */
    public synchronized List<Transaction> createTransactionListFromBackendTransactionListDTO(List<BackendTransactionDTO> backendTransactionListDTO, BackendTransactionResponseEmbeddedListsDTO backendTransactionResponseEmbeddedListsDTO) {
        // The maps stay null when the embedded lists are absent; the null checks in the loop below
        // then skip receipt lookup.
        Map<String, Receipt> merchantReceiptMap = null;
        Map<String, Receipt> customerReceiptMap = null;

        if (backendTransactionResponseEmbeddedListsDTO != null && backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt() != null) {
            merchantReceiptMap = new HashMap<>(backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt().size());
            for (BackendTransactionReceiptDTO backendTransactionReceiptDTO : backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt()) {
                Receipt receipt = createReceiptFromBackendTransactionReceiptDTO(backendTransactionReceiptDTO);
                // The key is the value of the IDENTIFIER line item, which the line item converter
                // turns into an empty string when the backend value is null. Two receipts both
                // lacking an identifier value share the key "" and the later one is kept.
                merchantReceiptMap.put(receipt.getIdentifier().getValue(), receipt);
            }
        }
        if (backendTransactionResponseEmbeddedListsDTO != null && backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt() != null) {
            // Same construction as the merchant map, over the customer receipt list.
            customerReceiptMap = new HashMap<>(backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt().size());
            for (BackendTransactionReceiptDTO backendTransactionReceiptDTO : backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt()) {
                Receipt receipt = createReceiptFromBackendTransactionReceiptDTO(backendTransactionReceiptDTO);
                customerReceiptMap.put(receipt.getIdentifier().getValue(), receipt);
            }
        }

        // Presized to the input; transactions are added in input order, so the result order
        // matches the backend list.
        List<Transaction> returnValue = new ArrayList<>(backendTransactionListDTO.size());
        for (BackendTransactionDTO backendTransactionDTO : backendTransactionListDTO) {
            DefaultTransaction transaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransactionDTO);
            // Receipt keys are never null because of the empty-string fallback, so a transaction
            // with a null identifier finds no receipt.
            if (merchantReceiptMap != null && merchantReceiptMap.containsKey(transaction.getIdentifier())) {
                transaction.setMerchantReceipt(merchantReceiptMap.get(transaction.getIdentifier()));
            }
            if (customerReceiptMap != null && customerReceiptMap.containsKey(transaction.getIdentifier())) {
                transaction.setCustomerReceipt(customerReceiptMap.get(transaction.getIdentifier()));
            }

            // Every transaction is added whether or not a receipt matched.
            returnValue.add(transaction);
        }
        return returnValue;
	}

	/**
	 * Metadata defaults to an empty map, so converted details never hold null metadata.
	 */
	public synchronized TransactionDetails createTransactionDetailsFromDTO(
			BackendTransactionDetailsDTO backendTransactionDetailsDTO) {
		// Tip, cashback and application fee are copied as received, including null.
		DefaultTransactionDetails transactionDetails = new DefaultTransactionDetails();
		transactionDetails.setIncludedTipAmount(backendTransactionDetailsDTO.getIncludedTipAmount());
		transactionDetails.setCashbackAmount(backendTransactionDetailsDTO.getCashbackAmount());
		transactionDetails.setApplicationFee(backendTransactionDetailsDTO.getApplicationFee());
		transactionDetails.setMetadata(backendTransactionDetailsDTO.getMetadata() != null ? backendTransactionDetailsDTO.getMetadata() : new HashMap<>());
        // The tip adjust status is deserialized even when the DTO field is null, so the result is
        // whatever the serializer returns for null.
        transactionDetails.setTipAdjustStatus(TipAdjustStatusSerializer.getInstance().deserialize(backendTransactionDetailsDTO.getTipAdjustStatus()));
		return transactionDetails;
	}

	/**
	 * An unknown or missing scheme and source stay null, and verification defaults to UNKNOWN.
	 * After the factory builds the details, the first matching branch fills the card-data holder
	 * for that source. The MOTO branch comes before the generic manual branch, so MOTO payments
	 * are caught there first.
	 */
	public synchronized PaymentDetails createPaymentDetailsFromDTO(BackendPaymentDetailsDTO backendPaymentDetailsDTO,
			TransactionWorkflowType workflow) {
		
		PaymentDetailsScheme scheme = null;
		// The null check keeps a missing scheme from reaching the serializer; scheme then stays
		// null for the factory.
		if (backendPaymentDetailsDTO.getScheme() != null) {
			scheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(backendPaymentDetailsDTO.getScheme());
		} 
		
		// Same handling for the source: null unless a source string is present.
		PaymentDetailsSource source = null;
		if (backendPaymentDetailsDTO.getSource() != null) {
			source = PaymentDetailsSourceSerializer.getInstance().deserialize(backendPaymentDetailsDTO.getSource());
		}
		// Both the verification block and its type must be present to replace this default, so the
		// factory never receives a null verification.
		PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
		if (backendPaymentDetailsDTO.getCustomerVerification() != null) {
			if (backendPaymentDetailsDTO.getCustomerVerification().getType() != null) {
                customerVerificationDetailed = createCustomerVerificationDetailedFromDTOString(backendPaymentDetailsDTO.getCustomerVerification().getType());
			}
		}

        String additionalCustomerVerificationString = backendPaymentDetailsDTO.getAdditionalCustomerVerification();
        // Declared without a value; both the try and the catch assign it before it is passed to
        // the factory.
        AdditionalCustomerVerification additionalCustomerVerification;

        // Enum valueOf throws on a null name and on an unknown name. Catching Exception maps both
        // cases to null, so a missing or unrecognised value never aborts the conversion.
        try {
            additionalCustomerVerification = AdditionalCustomerVerification.valueOf(additionalCustomerVerificationString);
        } catch (Exception e) {
            additionalCustomerVerification = null;
        }

		// A new factory per call; it picks the payment details variant from scheme, source,
		// verification, workflow and additional verification.
		DefaultPaymentDetailsFactory factory = new DefaultPaymentDetailsFactory();
		// The cast requires the factory to return a DefaultPaymentDetails, which the wrappers
		// below also need.
		DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) factory.createPaymentDetails(scheme, source, customerVerificationDetailed, workflow, additionalCustomerVerification);
		
		// The branch order decides which card data holder is filled: ICC sources first, then
		// magstripe, then alternative payment methods, then MOTO, then other manual input. Details
		// matching none of them get no card data.
		if (paymentDetails.sourceHasIccData()) {
			PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
			IccInformation iccInformation = new IccInformation();
			// The new holder is installed before its fields are set, so the fields below land on
			// the object the wrapper now holds.
			iccWrapper.setIccInformation(iccInformation);
			if (backendPaymentDetailsDTO.getMaskedAccount() != null) {
				// ICC and magstripe store the masked account re-masked through CardHelper.
				// Alternative payment methods and manual input store it exactly as received.
				iccInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(backendPaymentDetailsDTO.getMaskedAccount()));
			}
			// The cardholder name is stored as received, without masking.
			if (backendPaymentDetailsDTO.getCardholderName() != null) {
				iccInformation.setCardholderName(backendPaymentDetailsDTO.getCardholderName());
			}
            if (backendPaymentDetailsDTO.getIccData() != null) {
				// The ICC data helper builds its own wrapper over the same payment details object,
				// so the cryptograms it sets live alongside the IccInformation installed above.
				updatePaymentDetailsIccData(paymentDetails, backendPaymentDetailsDTO);
			}
		} else if (paymentDetails.sourceHasMagstripeData()) {
			PaymentDetailsMagstripeWrapper magstripeWrapper =  new PaymentDetailsMagstripeWrapper(paymentDetails);
			// Any MagstripeInformation the wrapper already holds is reused; the ICC branch above
			// always starts from a fresh IccInformation.
			if (magstripeWrapper.getMagstripeInformation() == null) {
				magstripeWrapper.setMagstripeInformation(new MagstripeInformation());
			}
			MagstripeInformation magstripeInformation = magstripeWrapper.getMagstripeInformation();
			if (backendPaymentDetailsDTO.getMaskedAccount() != null) {
				// Same re-masking through CardHelper as the ICC branch.
				magstripeInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(backendPaymentDetailsDTO.getMaskedAccount()));
			}
			if (backendPaymentDetailsDTO.getCardholderName() != null) {
				magstripeInformation.setCardholderName(backendPaymentDetailsDTO.getCardholderName());
			}
		} else if (paymentDetails.isAlternativePaymentMethod()){
			PaymentDetailsAlternativePaymentMethodWrapper alternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(paymentDetails);
			if (backendPaymentDetailsDTO.getMaskedAccount() != null) {
				// The account number is stored exactly as the backend sent it.
				alternativePaymentMethodWrapper.setAccountNumber(backendPaymentDetailsDTO.getMaskedAccount());
			}

		} else if (paymentDetails.isMoto()){
			PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper(paymentDetails);
			if (backendPaymentDetailsDTO.getMaskedAccount() != null) {
				// For MOTO, the masked account is the only value used to build the card data;
				// expiry and encrypted fields are not filled from the backend.
				manualInputWrapper.setCardData(new DefaultCardData(backendPaymentDetailsDTO.getMaskedAccount()));
			}

		} else if (paymentDetails.sourceHasManualData()){
			PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper(paymentDetails);
			if (backendPaymentDetailsDTO.getMaskedAccount() != null) {
				// The same card data construction as the MOTO branch, reached only for
				// manual-input details that are not MOTO.
				manualInputWrapper.setCardData(new DefaultCardData(backendPaymentDetailsDTO.getMaskedAccount()));
			}
		}
		return paymentDetails;
	}

    /**
     * Tries the detailed verification names first, then falls back to the older coarse names and
     * widens them. For example, the coarse PIN becomes PIN_OFFLINE_PLAINTEXT, and
     * PIN_AND_SIGNATURE becomes PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE. Anything unrecognised becomes
     * UNKNOWN, so this never returns null.
     */
    public PaymentDetailsCustomerVerificationDetailed createCustomerVerificationDetailedFromDTOString(String customerVerificationDetailedString) {
        // A string known to the detailed serializer is returned as is, without passing through the
        // coarse mapping below.
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().deserialize(customerVerificationDetailedString);

        if (customerVerificationDetailed == null) {
            // Reached only when the detailed serializer returned null; the coarse serializer gets
            // the same string.
            PaymentDetailsCustomerVerification deprecatedCustomerVerification = PaymentDetailsCustomerVerificationSerializer.getInstance().deserialize(customerVerificationDetailedString);
            if (deprecatedCustomerVerification != null) {
                switch (deprecatedCustomerVerification) {
                    case UNKNOWN:
                        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
                        break;
                    case NONE:
                        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE;
                        break;
                    case SIGNATURE:
                        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                        break;
                    case PIN:
                        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
                        break;
                    case PIN_AND_SIGNATURE:
                        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE;
                        break;
                    case CUSTOMER_DEVICE:
                        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
                        break;
					// Covers any coarse constant not listed above.
					default:
						customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
						break;
                }
            } else {
                // A string unknown to both serializers, or a null string, ends here.
                customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
            }
        }
        return customerVerificationDetailed;
    }

    /**
     * The DTO must be non-null. Refund transactions are sorted by created date before conversion,
     * and the sort reorders the DTO's own list.
     */
    public synchronized RefundDetails createRefundDetailsFromDTO(BackendRefundDetailsDTO backendRefundDetailsDTO) {
		DefaultRefundDetails refundDetails = new DefaultRefundDetails();
		// The refund status is deserialized directly; a missing status string is passed to the
		// serializer as null.
		refundDetails.setRefundDetailsStatus(RefundDetailsStatusSerializer.getInstance().deserialize(
				backendRefundDetailsDTO.getStatus()));
		// A null process list stays null on the result, unlike the refund transaction list, which
		// becomes empty.
		refundDetails.setRefundDetailsProcesses(createRefundDetailsProcesses(backendRefundDetailsDTO.getProcess()));
		// The refund transaction list on the result is never null.
		refundDetails.setRefundTransactions(createRefundTransactionList(backendRefundDetailsDTO.getRefundTransactions()));
		return refundDetails;
	}

	/**
	 * A null transaction list becomes an empty list; otherwise the DTO list is sorted in place by
	 * created date and each entry converted. The DTO itself must be non-null.
	 */
	public IncrementalAuthorizationDetails createIncrementalAuthorizationDetailsFromDTO(BackendIncrementalAuthorizationDetailsDTO backendIncrementalAuthorizationDetailsDTO) {
		final DefaultIncrementalAuthorizationDetails incrementalAuthorizationDetails = new DefaultIncrementalAuthorizationDetails();
		incrementalAuthorizationDetails.setIncrementTransactions(createIncrementalAuthorizationTransactionList(backendIncrementalAuthorizationDetailsDTO.getIncrementalAuthorizationTransactions()));
		return incrementalAuthorizationDetails;
	}

	/**
	 * The backend's zip code field maps to the domain postcode; street is copied directly.
	 */
	private DefaultAvsDetails createAvsDetailsFromDTO(BackendAvsDetailsDTO backendAvsDetailsDTO) {
		DefaultAvsDetails avsDetails = new DefaultAvsDetails();
		avsDetails.setStreet(backendAvsDetailsDTO.getStreet());
		avsDetails.setPostcode(backendAvsDetailsDTO.getZipCode());
		return avsDetails;
	}

	/**
	 * The inverse of createAvsDetailsFromDTO: postcode goes to zip code. Null details still
	 * produce a DTO, just an empty one.
	 */
	private BackendAvsDetailsDTO createAvsDetailsDTO(AvsDetails avsDetails) {
		BackendAvsDetailsDTO backendAvsDetailsDTO = new BackendAvsDetailsDTO();
		if (avsDetails != null) {
			backendAvsDetailsDTO.setStreet(avsDetails.getStreet());
			backendAvsDetailsDTO.setZipCode(avsDetails.getPostcode());
		}
		return backendAvsDetailsDTO;
	}

	/**
	 * A null list gives null, not an empty set. EnumSet does not accept null, so every string must
	 * deserialize to a process.
	 */
	private EnumSet<RefundDetailsProcess> createRefundDetailsProcesses(List<String> backendRefundDetailsProcesses) {
		// Callers see null rather than an empty set when the backend sends no process list.
		if (backendRefundDetailsProcesses == null) {
			return null;
		}
		EnumSet<RefundDetailsProcess> enumSet = EnumSet.noneOf(RefundDetailsProcess.class);
		for (String s : backendRefundDetailsProcesses) {
			// Duplicate process strings collapse, since EnumSet holds each constant once; the
			// iteration order of the set follows the enum, not the backend list.
			enumSet.add(RefundDetailsProcessSerializer.getInstance().deserialize(s));
		}
		return enumSet;
	}

	/**
	 * No null check: the caller passes a non-null verification results DTO.
	 */
	private DefaultTransactionVerificationResults createVerificationResultDetails(BackendTransactionVerificationResultsDTO backendTransactionVerificationResults) {

		return new DefaultTransactionVerificationResults(
				backendTransactionVerificationResults.getAvsZipCode(),
				backendTransactionVerificationResults.getAvsStreet(),
				backendTransactionVerificationResults.getCvv());
	}

	/**
	 * A null list gives an empty list. The sort below reorders the caller's list in place.
	 */
	private List<RefundTransaction> createRefundTransactionList(List<BackendRefundTransactionDTO> refundTransactionsDTO) {
		if (refundTransactionsDTO == null) {
			return new ArrayList<>();
		}
		// Sorting before conversion makes the output list oldest first. Example: entries created
		// at 10:05 and 10:01 come out as 10:01 then 10:05.
		sortRefundTransactionsDTOListByCreatedDate(refundTransactionsDTO);
		List<RefundTransaction> refundTransactionList = new ArrayList<>();
		for (BackendRefundTransactionDTO refundTransactionDTO : refundTransactionsDTO) {
			DefaultRefundTransaction refundTransaction = createRefundTransactionFromDTO(refundTransactionDTO);
			// Null results, produced only for null DTO entries, are left out of the list.
			if (refundTransaction != null) {
				refundTransactionList.add(refundTransaction);
			}
		}

		return refundTransactionList;
	}

	/**
	 * Returns the same list it received; callers rely on the in-place sort, not on the return
	 * value.
	 */
	private List<BackendRefundTransactionDTO> sortRefundTransactionsDTOListByCreatedDate(
			List<BackendRefundTransactionDTO> refundTransactionsDTO) {
		// Entries lacking a created date compare equal to any other entry. Collections.sort is
		// stable, so equal entries keep their input order.
		Collections.sort(refundTransactionsDTO, (o1, o2) -> {
            if (o1.getCreated() != null && o2.getCreated() != null) {
                // Ascending order, so earlier dates come first.
                return o1.getCreated().compareTo(o2.getCreated());
            }
            return 0;
        });
		return refundTransactionsDTO;
	}

	private DefaultRefundTransaction createRefundTransactionFromDTO(BackendRefundTransactionDTO refundTransactionDTO) {
		// A null entry yields null, which the list builder then skips.
		if (refundTransactionDTO == null) {
			return null;
		}
		DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
		// Unlike incremental authorizations, the type of a refund transaction comes from the
		// backend string.
		refundTransaction.setType(TransactionTypeSerializer.getInstance().deserialize(refundTransactionDTO.getType()));
		refundTransaction.setIdentifier(refundTransactionDTO.getIdentifier());
		refundTransaction.setAmount(refundTransactionDTO.getAmount());
		// Currency is copied in whatever form the DTO holds it, without going through
		// CurrencySerializer.
		refundTransaction.setCurrency(refundTransactionDTO.getCurrency());
		refundTransaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(refundTransactionDTO.getStatus()));
		// The created date is required; a null date throws here.
		refundTransaction.setCreatedTimestamp(refundTransactionDTO.getCreated().getTime());
		if (refundTransactionDTO.getTypeDetails() != null && refundTransactionDTO.getTypeDetails().getCode() != null) {
			// The code stays unset unless both the type details block and its code are present.
			refundTransaction.setCode(TransactionTypeDetailsCodeSerializer.getInstance().deserialize(refundTransactionDTO.getTypeDetails().getCode()));
		}

		final BackendStatusDetailsDTO backendStatusDetailsDTO = refundTransactionDTO.getStatusDetails();

        // Same rule as for transactions: status details need a description to be converted.
        if (backendStatusDetailsDTO != null && backendStatusDetailsDTO.getDescription() != null) {
			refundTransaction.setStatusDetails(createTransactionStatusDetailsFromDTO(backendStatusDetailsDTO));
		}

		return refundTransaction;
	}

	/**
	 * Mirrors createRefundTransactionList: null gives an empty list, the DTO list is sorted in
	 * place, and null conversions are skipped.
	 */
	private List<IncrementalAuthorizationTransaction> createIncrementalAuthorizationTransactionList(List<BackendIncrementalAuthorizationTransactionDTO> incrementalAuthorizationTransactionDTOs) {
		if (incrementalAuthorizationTransactionDTOs == null) {
			return new ArrayList<>();
		}
		// Sorting uses the same comparator shape as refunds, so results are oldest first.
		sortIncrementalAuthorizationTransactionDTOsByCreatedDate(incrementalAuthorizationTransactionDTOs);
		final List<IncrementalAuthorizationTransaction> incrementalAuthorizationTransactions = new ArrayList<>();
		for (BackendIncrementalAuthorizationTransactionDTO incrementalAuthorizationTransactionDTO : incrementalAuthorizationTransactionDTOs) {
			final DefaultIncrementalAuthorizationTransaction incrementalAuthorizationTransaction = createIncrementalAuthorizationTransactionFromDTO(incrementalAuthorizationTransactionDTO);
			if (incrementalAuthorizationTransaction != null) {
				// Only non-null conversions are added, which happens when the DTO entry itself was
				// null.
				incrementalAuthorizationTransactions.add(incrementalAuthorizationTransaction);
			}
		}
		return incrementalAuthorizationTransactions;
	}

	/**
	 * Sorts the caller's list; there is no return value, unlike the refund sort.
	 */
	private void sortIncrementalAuthorizationTransactionDTOsByCreatedDate(List<BackendIncrementalAuthorizationTransactionDTO> authorizationTransactionDTOs) {
		// Same ordering rule as for refunds: a missing created date compares equal.
		Collections.sort(authorizationTransactionDTOs, (o1, o2) -> {
			if (o1.getCreated() != null && o2.getCreated() != null) {
				return o1.getCreated().compareTo(o2.getCreated());
			}
			return 0;
		});
	}

	/**
	 * Refund details are converted only when present. The created date is required.
	 */
	private DefaultIncrementalAuthorizationTransaction createIncrementalAuthorizationTransactionFromDTO(BackendIncrementalAuthorizationTransactionDTO incrementalAuthorizationTransactionDTO) {
		if (incrementalAuthorizationTransactionDTO == null) {
			return null;
		}
		final DefaultIncrementalAuthorizationTransaction incrementalAuthorizationTransaction = new DefaultIncrementalAuthorizationTransaction();
		incrementalAuthorizationTransaction.setIdentifier(incrementalAuthorizationTransactionDTO.getIdentifier());
		incrementalAuthorizationTransaction.setAmount(incrementalAuthorizationTransactionDTO.getAmount());
		incrementalAuthorizationTransaction.setCurrency(incrementalAuthorizationTransactionDTO.getCurrency());
		// The type is fixed here; the backend's own type field for these entries is not read.
		incrementalAuthorizationTransaction.setType(TransactionType.INCREMENTAL_AUTHORIZATION);
		incrementalAuthorizationTransaction.setCreatedTimestamp(incrementalAuthorizationTransactionDTO.getCreated().getTime());
		if (incrementalAuthorizationTransactionDTO.getRefundDetails() != null) {
			// Nested refund details go through the same converter, which sorts their refund list
			// in place as well.
			incrementalAuthorizationTransaction.setRefundDetails(createRefundDetailsFromDTO(incrementalAuthorizationTransactionDTO.getRefundDetails()));
		}
		// Status is set after refund details; the two steps are independent.
		incrementalAuthorizationTransaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(incrementalAuthorizationTransactionDTO.getStatus()));

		final BackendStatusDetailsDTO backendStatusDetailsDTO = incrementalAuthorizationTransactionDTO.getStatusDetails();

		if (backendStatusDetailsDTO != null && backendStatusDetailsDTO.getDescription() != null) {
			// Same description rule as refunds and transactions.
			incrementalAuthorizationTransaction.setStatusDetails(createTransactionStatusDetailsFromDTO(backendStatusDetailsDTO));
		}

		return incrementalAuthorizationTransaction;
	}

	/**
	 * A plain copy of eight fields; null values stay null.
	 */
	private ClearingDetails createClearingDetailsFromDTO(BackendClearingDetailsDTO backendClearingDetailsDTO) {
		final DefaultClearingDetails defaultClearingDetails = new DefaultClearingDetails();
		defaultClearingDetails.setAuthorizationCode(backendClearingDetailsDTO.getAuthorizationCode());
		defaultClearingDetails.setCompleted(backendClearingDetailsDTO.getCompleted());
		defaultClearingDetails.setInstitute(backendClearingDetailsDTO.getInstitute());
		defaultClearingDetails.setMerchantId(backendClearingDetailsDTO.getMerchantId());
		defaultClearingDetails.setTransactionIdentifier(backendClearingDetailsDTO.getTransactionIdentifier());
		defaultClearingDetails.setOriginalTransactionIdentifier(backendClearingDetailsDTO.getOriginalTransactionIdentifier());
		defaultClearingDetails.setStatusText(backendClearingDetailsDTO.getStatusText());
		defaultClearingDetails.setTerminalId(backendClearingDetailsDTO.getTerminalId());
		return defaultClearingDetails;
	}

	/**
	 * Holder name, fingerprint and masked number are copied as received; the number is not
	 * re-masked here.
	 */
	private CardDetails createCardDetailsFromDTO(BackendCardDetailsDTO backendCardDetailsDTO) {
		DefaultCardDetails cardDetails = new DefaultCardDetails();
		cardDetails.setCardHolderName(backendCardDetailsDTO.getCardholderName());
		cardDetails.setFingerprint(backendCardDetailsDTO.getFingerprint());
		cardDetails.setMaskedCardNumber(backendCardDetailsDTO.getMaskedCardNumber());
		// Scheme is deserialized only when a string exists, so a missing scheme leaves the field
		// at its default.
		if (backendCardDetailsDTO.getScheme() != null) {
			cardDetails.setScheme(PaymentDetailsSchemeSerializer.getInstance().deserialize(
					backendCardDetailsDTO.getScheme()));
		}
		// Country code, expiry month and expiry year are copied without checks.
		cardDetails.setCountryCodeNumeric(backendCardDetailsDTO.getCountryCodeNumber());
		cardDetails.setExpiryMonth(backendCardDetailsDTO.getExpiryMonth());
		cardDetails.setExpiryYear(backendCardDetailsDTO.getExpiryYear());
		return cardDetails;
	}

	/**
	 * Only email and identifier are read; other shopper fields are not mapped.
	 */
	private ShopperDetails createShopperDetailsFromDTO(BackendShopperDetailsDTO backendShopperDetailsDTO) {
		DefaultShopperDetails shopperDetails = new DefaultShopperDetails();
		shopperDetails.setEmail(backendShopperDetailsDTO.getEmail());
		shopperDetails.setIdentifier(backendShopperDetailsDTO.getIdentifier());
		return shopperDetails;
	}

	/**
	 * Each cryptogram arrives as a hex string of flat TLV objects and is parsed separately. A
	 * field that is absent or fails to parse to a non-null result leaves the wrapper's value
	 * untouched. The caller guarantees getIccData is non-null.
	 */
	private void updatePaymentDetailsIccData(DefaultPaymentDetails paymentDetails,
			BackendPaymentDetailsDTO backendPaymentDetailsDTO) {
		// The wrapper writes cryptograms into the given payment details, the same object the
		// caller already holds.
		PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        if (backendPaymentDetailsDTO.getIccData().getArqc() != null) {
            // The hex string is turned into bytes, then parsed as a flat sequence of TLV objects;
            // a null parse result keeps whatever ARQC data was there.
            TlvObject[] dataArqc = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetailsDTO.getIccData().getArqc()));
            if (dataArqc != null) {
				iccWrapper.setDataArqc(dataArqc);
			}
		}
        if (backendPaymentDetailsDTO.getIccData().getArpc() != null) {
            // ARPC is read here only; the outgoing ICC data builders send ARQC, AAC and TC, never
            // ARPC.
            TlvObject[] dataArpc = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetailsDTO.getIccData().getArpc()));
            if (dataArpc != null) {
				iccWrapper.setDataArpc(dataArpc);
			}
		}
        if (backendPaymentDetailsDTO.getIccData().getAac() != null) {
            // AAC handling follows the same pattern as ARQC.
            TlvObject[] dataAac = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetailsDTO.getIccData().getAac()));
            if (dataAac != null) {
				iccWrapper.setDataAac(dataAac);
			}
		}
        if (backendPaymentDetailsDTO.getIccData().getTc() != null) {
            // TC handling follows the same pattern; the execute and finalize payloads later
            // serialize it back to hex.
            TlvObject[] dataTc = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetailsDTO.getIccData().getTc()));
            if (dataTc != null) {
				iccWrapper.setDataTc(dataTc);
			}
		}

	}

	/**
	 * No null check on the DTO; the caller checks it before calling.
	 */
	public synchronized ProcessingDetails createProcessingDetailsFromDTO(
			BackendProcessingDetailsDTO backendProcessingDetailsDTO) {
		
		String sessionIdentifier = backendProcessingDetailsDTO.getSessionIdentifier();
		String identifier = backendProcessingDetailsDTO.getIdentifier();
		String timestamp = backendProcessingDetailsDTO.getTimestamp();
		
		// The fourth constructor argument is passed as null, so processing details from the
		// backend never carry that value.
		return new DefaultProcessingDetails(sessionIdentifier, identifier, timestamp,
				null);
	}

	/**
	 * A null DTO gives null, but a non-null DTO must carry a non-null EMV entity.
	 */
	public synchronized ReceiptDetails createReceiptDetailsFromDTO(BackendReceiptDetailsDTO backendReceiptDetailsDTO) {
		// Unlike most converters here, a null DTO is accepted and returns null.
		if (backendReceiptDetailsDTO == null) {
			return null;
		}
		
		BackendReceiptDetailsEntityDTO backendReceiptDetailsEntity = backendReceiptDetailsDTO.getEmv();

		String applicationId = backendReceiptDetailsEntity.getApplicationID();
		String applicationLabel = backendReceiptDetailsEntity.getApplicationLabel();
		// The authorization code is read from the outer DTO, while the other four values come from
		// the EMV entity.
		String authorizationCode = backendReceiptDetailsDTO.getAuthorizationCode();
		String terminalVerificationResult = backendReceiptDetailsEntity.getTerminalVerificationResult();
		String transactionStatusInformation = backendReceiptDetailsEntity.getTransactionStatusInformation();
		
		return new DefaultReceiptDetails(applicationId, applicationLabel,
				authorizationCode, terminalVerificationResult, transactionStatusInformation);
	}

	/**
	 * The DTO must be non-null; code, description and developer description are copied without
	 * checks.
	 */
	public synchronized DefaultTransactionStatusDetails createTransactionStatusDetailsFromDTO(
			BackendStatusDetailsDTO backendStatusDetailsDTO) {
		// The code is deserialized even when the DTO has none; callers have already required a
		// description, not a code.
		TransactionStatusDetailsCodes code = TransactionStatusDetailsCodesSerializer.getInstance().deserialize(
				backendStatusDetailsDTO.getCode());
		String description = backendStatusDetailsDTO.getDescription();
		String developerDescription = backendStatusDetailsDTO.getDeveloperDescription();
		return new DefaultTransactionStatusDetails(code,
				description, developerDescription);
	}
	
	/**
	 * Currency is sent only when set, auto-capture only for CHARGE, and workflow only when known.
	 * The time zone is the device's current zone, not the transaction's created zone.
	 */
	public synchronized BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransactionParameters(
			ProviderMode mode,
            TransactionParameters transactionParameters,
			AccessoryDetails accessoryDetails) {
		
		// Registration parameters go into a fresh DTO field by field; no value from an existing
		// transaction is used.
		BackendTransactionRegistrationDTO backendTransactionRegistrationDTO = new BackendTransactionRegistrationDTO();
		backendTransactionRegistrationDTO.setAmount(transactionParameters.getAmount());
		if (transactionParameters.getCurrency() != null)
			backendTransactionRegistrationDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
		backendTransactionRegistrationDTO.setCustomIdentifier(transactionParameters.getCustomIdentifier());
		if (transactionParameters.getType() == TransactionType.CHARGE) {
			// For other types the auto-capture field stays unset in the DTO.
			backendTransactionRegistrationDTO.setAutoCapture(transactionParameters.isAutoCapture());
		}

        // Type is serialized for every type, unlike auto-capture.
        backendTransactionRegistrationDTO.setType(TransactionTypeSerializer.getInstance().serialize(transactionParameters.getType()));
		backendTransactionRegistrationDTO.setReferencedTransactionIdentifier(transactionParameters
				.getReferencedTransactionIdentifier());
		backendTransactionRegistrationDTO.setSubject(transactionParameters.getSubject());
		backendTransactionRegistrationDTO.setStatementDescriptor(transactionParameters.getStatementDescriptor());
		// Details are always attached, built from the parameters even when they hold no values.
		backendTransactionRegistrationDTO.setDetails(createTransactionDetailsDTOFromTransactionParameters(transactionParameters));
		// May be null when the accessory details fail the reader checks.
		backendTransactionRegistrationDTO.setReader(createBackendReaderDataDTO(accessoryDetails));
		if (transactionParameters.getWorkflow() != TransactionWorkflowType.UNKNOWN) {
			backendTransactionRegistrationDTO.setWorkflow(transactionParameters.getWorkflow());
		}
		// Registration uses the device's current zone, while execute, void and DCC payloads use
		// the transaction's created zone.
		backendTransactionRegistrationDTO.setLocalTimeZone(TimeHelper.getCurrentTimeZoneString());
		
		// Every mode that is not live is reported as TEST.
		if(mode.isLive())
			backendTransactionRegistrationDTO.setMode(ProviderMode.LIVE.name());
		else
			backendTransactionRegistrationDTO.setMode(ProviderMode.TEST.name());
		
		return backendTransactionRegistrationDTO;
	}

	/**
	 * The reader is sent only with a non-empty serial number and a known accessory type; otherwise
	 * this returns null.
	 */
	private BackendReaderDataDTO createBackendReaderDataDTO(AccessoryDetails accessoryDetails) {
		// The checks run in this order, so a null accessory or null serial number never reaches
		// the equals call.
		if(accessoryDetails != null 
				&& accessoryDetails.getSerialNumber() != null
				&& !accessoryDetails.getSerialNumber().equals("")
				&& accessoryDetails.getAccessoryType() != null) {
		
			return new BackendReaderDataDTO(accessoryDetails.getSerialNumber(),
					AccessoryTypeSerializer.getInstance().serialize(accessoryDetails.getAccessoryType()));
		
		}
		return null;
	}

	private BackendTransactionDetailsDTO createTransactionDetailsDTOFromTransactionParameters(
			TransactionParameters transactionParameters) {
		// The fifth constructor argument is always passed as null here, while tip adjustability
		// comes from the parameters.
		return new BackendTransactionDetailsDTO(
                transactionParameters.getApplicationFee(),
                transactionParameters.getIncludedTipAmount(),
				transactionParameters.getCashbackAmount(),
				transactionParameters.getMetadata(), null, transactionParameters.isTipAdjustable());
	}
	
	/**
	 * A slimmer variant built from an existing transaction. It sends no referenced transaction,
	 * reader, auto-capture flag or mode.
	 */
	private synchronized BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransaction(
			DefaultTransaction transaction) {
		
		// Used by create-and-execute payloads; built from the transaction rather than from
		// registration parameters.
		BackendTransactionRegistrationDTO backendTransactionRegistrationDTO = new BackendTransactionRegistrationDTO();
		backendTransactionRegistrationDTO.setAmount(transaction.getAmount());
        // Currency is wrapped without a null check, so the transaction must carry a currency.
        backendTransactionRegistrationDTO.setCurrency(new CurrencyWrapper(transaction.getCurrency()).getIsoCode());
        backendTransactionRegistrationDTO.setCustomIdentifier(transaction.getCustomIdentifier());
        backendTransactionRegistrationDTO.setType(TransactionTypeSerializer.getInstance().serialize(transaction.getType()));
        backendTransactionRegistrationDTO.setSubject(transaction.getSubject());
		backendTransactionRegistrationDTO.setStatementDescriptor(transaction.getStatementDescriptor());
		// Unlike the parameters variant, details here never include tip adjustability.
		backendTransactionRegistrationDTO.setDetails(createTransactionDetailsDTOFromTransaction(transaction));
		return backendTransactionRegistrationDTO;
	}
	
	/**
	 * With no details on the transaction, an empty DTO is returned rather than null.
	 */
	private BackendTransactionDetailsDTO createTransactionDetailsDTOFromTransaction(DefaultTransaction transaction) {
		// Returned even when empty, so the details field of the registration DTO is never null.
		BackendTransactionDetailsDTO backendTransactionDetailsDTO = new BackendTransactionDetailsDTO();
		if (transaction.getDetails() != null) {
			backendTransactionDetailsDTO.setApplicationFee(transaction.getDetails().getApplicationFee());
			backendTransactionDetailsDTO.setIncludedTipAmount(transaction.getDetails().getIncludedTipAmount());
			backendTransactionDetailsDTO.setCashbackAmount(transaction.getDetails().getCashbackAmount());
			// The metadata map is handed over as the transaction holds it.
			backendTransactionDetailsDTO.setMetadata(transaction.getDetails().getMetadata());
		}
		return backendTransactionDetailsDTO;
	}

	/**
	 * The step's name is sent as the server version. The items array must be non-null.
	 */
	public synchronized ComponentInformationDTO createComponentInformationDTOFromComponentInformation(
			UpdateStepConfiguration updateStepConfiguration) {
		// A new DTO per call; updated comes from the step's completed value.
		ComponentInformationDTO componentInformationDTO = new ComponentInformationDTO();
		componentInformationDTO.setServerVersion(updateStepConfiguration.getName());
		componentInformationDTO.setUpdated(updateStepConfiguration.getCompleted());
		componentInformationDTO.setItems(createConfigurationInformationDTOFromConfigurationInformation(updateStepConfiguration.getItems()));
		return componentInformationDTO;
	}

	private synchronized List<ConfigurationInformationDTO> createConfigurationInformationDTOFromConfigurationInformation(
			ConfigurationItem[] configurationInformations) {
		// Presized to the array length; output order matches the array order.
		List<ConfigurationInformationDTO> returnValue = new ArrayList<>(configurationInformations.length);
		for (ConfigurationItem configurationInformation : configurationInformations) {
			// Calls the single-item overload of the same name, chosen by the argument type.
			ConfigurationInformationDTO configurationInformationDTO = createConfigurationInformationDTOFromConfigurationInformation(configurationInformation);
			returnValue.add(configurationInformationDTO);
		}
		return returnValue;
		
	}
	
	private synchronized ConfigurationInformationDTO createConfigurationInformationDTOFromConfigurationInformation(
			ConfigurationItem configurationItem) {
		// Name, version, hash and signature are passed in that constructor order, without checks.
		return new ConfigurationInformationDTO(
				configurationItem.getName(),
				configurationItem.getVersion(),
				configurationItem.getHash(),
				configurationItem.getSignature());
	}

	/**
	 * Each flag is sent by name. Flags other than GENERIC, PIN and SRED add a null entry to the
	 * list.
	 */
	public synchronized EncryptionInformationDTO createEncryptionInformationDTOFromEncryptionInformation(
			EncryptionState encryptionState) {
		// Updated mirrors the completed value of the encryption state.
		EncryptionInformationDTO encryptionInformationDTO = new EncryptionInformationDTO();
		encryptionInformationDTO.setUpdated(encryptionState.getCompleted());
		List<String> list = new LinkedList<>();
		for (EncryptionFlag flag : encryptionState.getFlags()) {
			// Each flag is mapped through createKeyString, which returns null for unlisted flags.
			list.add(createKeyString(flag));
		}
		// A LinkedList keeps the order of the flags as returned by the encryption state.
		encryptionInformationDTO.setAvailable(list);
		return encryptionInformationDTO;
	}

	/**
	 * Maps each listed flag to a fixed string; the default branch returns null.
	 */
	private synchronized String createKeyString(EncryptionFlag key) {
		switch (key) {
			case GENERIC:
				return "GENERIC";
			case PIN:
				return "PIN";
			case SRED:
				return "SRED";
			default:
				return null;
		}
	}

	/**
	 * No synchronization; the wrapper only holds the transaction DTO built below.
	 */
	public BackendCreateAndExecuteTransactionPayloadDTO createCreateAndExecuteTransactionPayloadDTO(
			DefaultTransaction transaction, AccountParameters accountParameters) {
		BackendCreateAndExecuteTransactionPayloadDTO backendCreateAndExecuteTransactionPayloadDTO = new BackendCreateAndExecuteTransactionPayloadDTO();

		backendCreateAndExecuteTransactionPayloadDTO.setTransaction(
				createCreateAndExecuteTransactionDTO(transaction, accountParameters));

		return backendCreateAndExecuteTransactionPayloadDTO;
	}

	/**
	 * The reader is left null unless createBackendReaderDataDTO accepts the accessory details. The
	 * time zone comes from the transaction's created zone.
	 */
	private BackendRegisterAndExecuteTransactionDTO createCreateAndExecuteTransactionDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
		// Identifier, registration parameters, alternative payment method, optional workflow,
		// optional reader and time zone make up the DTO.
		BackendRegisterAndExecuteTransactionDTO backendRegisterAndExecuteTransactionDTO = new BackendRegisterAndExecuteTransactionDTO();
		backendRegisterAndExecuteTransactionDTO.setIdentifier(transaction.getIdentifier());
		// Uses the slimmer registration built from the transaction, so no mode or auto-capture
		// flag is sent.
		backendRegisterAndExecuteTransactionDTO.setParameters(createTransactionRegistrationDTOFromTransaction(transaction));
		// The alternative payment method block is always built here, so account parameters must be
		// non-null on this path.
		backendRegisterAndExecuteTransactionDTO.setAlternativePaymentMethod(createTransactionAlternativePaymentMethodDTO(accountParameters));
		if (transaction.getWorkflow() != TransactionWorkflowType.UNKNOWN) {
			backendRegisterAndExecuteTransactionDTO.setWorkflowType(transaction.getWorkflow());
		}
		backendRegisterAndExecuteTransactionDTO.setReader(createBackendReaderDataDTO(transaction.getAccessoryDetails()));
		backendRegisterAndExecuteTransactionDTO.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(transaction.getCreatedTimeZone()));
		return backendRegisterAndExecuteTransactionDTO;
	}

	/**
	 * The account parameters must be non-null.
	 */
	private BackendTransactionAlternativePaymentMethodDTO createTransactionAlternativePaymentMethodDTO(AccountParameters accountParameters) {
		BackendTransactionAlternativePaymentMethodDTO backendTransactionAlternativePaymentMethodDTO = new BackendTransactionAlternativePaymentMethodDTO();
		backendTransactionAlternativePaymentMethodDTO.setShopperAccountIdentifier(accountParameters.getShopperAccountIdentifier());
		backendTransactionAlternativePaymentMethodDTO.setScheme(accountParameters.getScheme());
		backendTransactionAlternativePaymentMethodDTO.setSource(accountParameters.getSource());
		return backendTransactionAlternativePaymentMethodDTO;
	}

	/**
	 * Card-present data and DCC status are sent only for card payments, meaning neither an
	 * alternative payment method nor a gift card. MOTO always adds an AVS block, and alternative
	 * payment methods add their account data. Gift cards send gift card data, encrypted data and
	 * the reader instead of card-present data. The transaction's payment details must be a
	 * non-null DefaultPaymentDetails.
	 */
	public synchronized BackendExecuteTransactionPayloadDTO createExecuteTransactionDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
	    // The cast runs before any check, so the transaction's payment details must be a
	    // DefaultPaymentDetails.
	    final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
		BackendExecuteTransactionPayloadDTO backendExecuteTransactionPayloadDTO = new BackendExecuteTransactionPayloadDTO();
		// Example: a gift card payment skips card-present and DCC blocks and later receives gift
		// card, encrypted data and reader blocks instead.
		if (!paymentDetails.isAlternativePaymentMethod() && !paymentDetails.isGiftCard()) {
				backendExecuteTransactionPayloadDTO.setCardPresent(createExecuteTransactionCardPresentDTO(transaction));
			// The DCC block may be null when no DCC details exist or DCC is not available.
			backendExecuteTransactionPayloadDTO.setDcc(createDccStatusDTO(transaction));
		}

		if ((paymentDetails).isMoto()) {
			// A second wrapper over the same payment details, used only to read the AVS details
			// captured for MOTO.
			PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
			// createAvsDetailsDTO returns an empty DTO for null details, so a MOTO payload always
			// carries an AVS object, possibly with no fields set.
			final BackendAvsDetailsDTO avsDetailsDTO = createAvsDetailsDTO(manualInputWrapper.getAvsDetails());
			backendExecuteTransactionPayloadDTO.setAvs(avsDetailsDTO);
		}
		
		if (paymentDetails.isAlternativePaymentMethod()) {
			// Account parameters must be non-null when the payment is an alternative payment
			// method.
			backendExecuteTransactionPayloadDTO.setAlternativePaymentMethod(createTransactionAlternativePaymentMethodDTO(accountParameters));
		}

		if (transaction.getWorkflow() != TransactionWorkflowType.UNKNOWN) {
			// UNKNOWN is left out, matching the rule used for registration DTOs.
			backendExecuteTransactionPayloadDTO.setWorkflow(transaction.getWorkflow());
		}

		if (paymentDetails.isGiftCard()) {
			// Both blocks come from the shared mappers, which read the transaction directly.
			backendExecuteTransactionPayloadDTO.setGiftCard(giftCardMapper.createGiftCardData(transaction));
			backendExecuteTransactionPayloadDTO.setEncryptedData(encryptedDataMapper.createEncryptedData(transaction));
			// The reader here may be null if the accessory details fail the reader checks.
			backendExecuteTransactionPayloadDTO.setReader(createBackendReaderDataDTO(transaction.getAccessoryDetails()));
		}

		if (transaction.getInteracAccountType() != null) {
			// The enum constant name is sent as the account type string.
			backendExecuteTransactionPayloadDTO.setInteracAccountType(transaction.getInteracAccountType().name());
		}
		if (transaction.getSelectedLanguage() != null) {
			// The selected language is sent as a language tag.
			backendExecuteTransactionPayloadDTO.setSelectedLanguage(transaction.getSelectedLanguage().toLanguageTag());
		}
		// Sent for every payment type, taken from the transaction's created zone.
		backendExecuteTransactionPayloadDTO.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(transaction.getCreatedTimeZone()));
		// The manual application selection is passed through unchanged, possibly null.
		backendExecuteTransactionPayloadDTO.setShopperAidSelection(paymentDetails.getManualApplicationSelection());

		return backendExecuteTransactionPayloadDTO;
	}

	/**
	 * Returns null when there are no DCC details or DCC is NOT_AVAILABLE, so the DCC block is left
	 * out. Otherwise only the status details are forwarded.
	 */
	private BackendDccStatusDTO createDccStatusDTO(DefaultTransaction transaction) {
		// Example: DCC details with status NOT_AVAILABLE give null, so the execute payload carries
		// no DCC block.
		if (transaction.getDccDetails() == null || transaction.getDccDetails().getStatus() == DccStatus.NOT_AVAILABLE) {
			return null;
		}

		BackendDccStatusDTO backendDccStatusDTO = new BackendDccStatusDTO();
		// Only status details travel back; rate, markup and amounts are not sent.
		backendDccStatusDTO.setStatusDetails(transaction.getDccDetails().getStatusDetails());
		return backendDccStatusDTO;
	}

	/**
	 * Mode and scheme become null for UNKNOWN values; see getSourceString and getSchemeString.
	 * Cardholder presence is set only for MOTO payments. The reader step casts and dereferences
	 * the accessory details, so they must be a non-null DefaultAccessoryDetails.
	 */
	public synchronized BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(
			DefaultTransaction transaction) {
		// Fields are filled in a fixed order: mode, scheme, presence, verification, bypassed
		// methods, reader, then card data.
		BackendExecuteTransactionCardPresentDTO cardPresentDTO = new BackendExecuteTransactionCardPresentDTO();

		cardPresentDTO.setMode(getSourceString(transaction.getPaymentDetails()));
		cardPresentDTO.setPaymentScheme(getSchemeString(transaction.getPaymentDetails()));

		// This check guards only the presence step; the later verification and bypassed-method
		// steps cast without it.
		if (transaction.getPaymentDetails() instanceof DefaultPaymentDetails) {
			final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
			// A null MOTO type means the payment is not MOTO, so no presence value is sent.
			if (paymentDetails.getMotoType() != null) {
				cardPresentDTO.setCardHolderPresence(getCardHolderPresenceType(paymentDetails.getMotoType()));
			}
		}

        // The detailed serializer is used here, unlike createBackendPaymentDetailsDTO, which
        // writes the coarse verification.
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
        if (customerVerificationDetailed != null) {
            cardPresentDTO.setVerificationMethod(
                    PaymentDetailsCustomerVerificationDetailedSerializer.getInstance()
                            .serialize(customerVerificationDetailed));
		}

		Set<BypassedVerificationMethod> bypassedVerificationMethods = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getBypassedVerificationMethods();
		// Bypassed methods are sent only when at least one exists. A HashSet collapses methods
		// that serialize to the same string.
		if (bypassedVerificationMethods != null && bypassedVerificationMethods.size() != 0) {
			Set<String> serializedBypassedVerificationMethods = new HashSet<>();
			for (BypassedVerificationMethod method : bypassedVerificationMethods) {
				// Example: two methods that serialize to the same string leave one entry in the
				// sent set.
				serializedBypassedVerificationMethods.add(BypassedVerificationMethodSerializer.getInstance().serialize(method));
			}
			cardPresentDTO.setBypassedVerificationMethods(serializedBypassedVerificationMethods);
		}

		// Called unconditionally, so accessory details must be present and of the default class.
		cardPresentDTO.setReader(createExecuteTransactionReaderDataDTO(transaction.getAccessoryDetails()));

		// Card data comes last and may set SRED, PIN, MAC, masked values and ICC data depending on
		// source.
		populateCardDataIntoExecuteTransactionCardPresentDTO(cardPresentDTO, transaction);
		
		return cardPresentDTO;
	}

	private synchronized void populateCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO cardPresentDTO, DefaultTransaction transaction) {
		// A null source adds no card data; the DTO keeps only the fields set by the caller.
		if (transaction.getPaymentDetails().getSource() == null) {
			return;
		}

		// UNKNOWN is handled like MANUAL. NFC_MAGSTRIPE shares the ICC path because its card data
		// lives in IccInformation. Sources not listed add no card data.
		switch (transaction.getPaymentDetails().getSource()) {
			case UNKNOWN:
			case MANUAL:
				populateManualCardDataIntoExecuteTransactionCardPresentDTO(cardPresentDTO, transaction);
				break;
			case MAGNETIC_STRIPE:
			case MAGNETIC_STRIPE_FALLBACK:
				populateMagstripeCardDataIntoExecuteTransactionCardPresentDTO(cardPresentDTO, transaction);
				break;
			case ICC:
			case NFC_ICC:
			case NFC_MAGSTRIPE:
				populateIccCardDataIntoExecuteTransactionCardPresentDTO(cardPresentDTO, transaction);
				break;
		}
	}
	
	/**
	 * Does nothing when no card data was captured. Expiry month and year are sent only on this
	 * manual path.
	 */
	private void populateManualCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO cardPresentDTO, DefaultTransaction transaction) {
		// Reads the card data captured through manual entry or MOTO.
		PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
		DefaultCardData cardData = manualInputWrapper.getCardData();
		if (cardData == null)
			return;
		// SRED data and its KSN are sent as one encrypted block.
		cardPresentDTO.setSred(createExecuteTransactionEncryptedDataDTO(cardData.getSred(),cardData.getKsn()));
		cardPresentDTO.setMaskedAccountNumber(cardData.getMaskedPan());
		// Expiry comes from the card data object; the card-reading sources do not send expiry.
		cardPresentDTO.setExpiryMonth(cardData.getExpiryMonth());
		cardPresentDTO.setExpiryYear(cardData.getExpiryYear());
	}

	private synchronized void populateMagstripeCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO cardPresentDTO, DefaultTransaction transaction) {
		// The wrapper reads MagstripeInformation from the payment details; a missing holder skips
		// every field below.
		PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
		MagstripeInformation magstripeInformation = magstripeWrapper.getMagstripeInformation();
		if (magstripeInformation == null)
			return;
		// The SRED block is created with whatever data and KSN the holder has.
		cardPresentDTO.setSred(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getSredData(), magstripeInformation.getSredKSN()));
		
		// PIN and MAC blocks need both data and KSN. The SRED block above is always set, even if
		// its data and KSN are null.
		if (magstripeInformation.getPinData() != null && magstripeInformation.getPinKSN() != null) {
			cardPresentDTO.setPin(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getPinData(), magstripeInformation.getPinKSN()));
		}
		if (magstripeInformation.getMacData() != null && magstripeInformation.getMacKSN() != null) {
			cardPresentDTO.setMac(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getMacData(), magstripeInformation.getMacKSN()));
		}
		
		// A fallback reason is sent only for MAGNETIC_STRIPE_FALLBACK and only when the reason is
		// known.
		boolean isFallback = transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
		// Read from DefaultPaymentDetails, so the cast requires that class.
		PaymentDetailsFallbackReason fallbackReason = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getFallbackReason();
		if (isFallback && fallbackReason != PaymentDetailsFallbackReason.UNKNOWN) {
			// The reason is sent in its serialized string form.
			cardPresentDTO.setFallbackReason(PaymentDetailsFallbackReasonSerializer.getInstance().serialize(fallbackReason));
		}
		
		// Masked account and masked track 2 are sent as held, possibly null.
		cardPresentDTO.setMaskedAccountNumber(magstripeInformation.getMaskedAccountNumber());
		cardPresentDTO.setMaskedTrack2(magstripeInformation.getMaskedTrack2());
	}
	
	private synchronized void populateIccCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO cardPresentDTO, DefaultTransaction transaction) {
		// The wrapper is created once and used both for cryptograms and for the holder below.
		PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
		// The ICC data DTO is set before the early return, so ICC cryptogram data is sent even
		// when no IccInformation exists.
		cardPresentDTO.setIccData(createExecuteTransactionIccDataDTO(iccWrapper));

		IccInformation iccInformation = iccWrapper.getIccInformation();
		if (iccInformation == null)
			return;
		// As with magstripe, the SRED block is created even when its data and KSN are null.
		cardPresentDTO.setSred(createExecuteTransactionEncryptedDataDTO(iccInformation.getSredData(), iccInformation.getSredKSN()));
		
		if (iccInformation.getPinData() != null && iccInformation.getPinKSN() != null) {
			// PIN is sent only when both data and KSN are present.
			cardPresentDTO.setPin(createExecuteTransactionEncryptedDataDTO(iccInformation.getPinData(), iccInformation.getPinKSN()));
		}
		if (iccInformation.getMacData() != null && iccInformation.getMacKSN() != null) {
			cardPresentDTO.setMac(createExecuteTransactionEncryptedDataDTO(iccInformation.getMacData(), iccInformation.getMacKSN()));
		}
		
		// Masked values come from IccInformation, matching the masking done on conversion from the
		// backend.
		cardPresentDTO.setMaskedAccountNumber(iccInformation.getMaskedAccountNumber());
		cardPresentDTO.setMaskedTrack2(iccInformation.getMaskedTrack2());
	}
	
	/**
	 * Only ARQC, AAC and TC are placed in this DTO. Each is serialized as flat TLV, hex encoded,
	 * and skipped when serialization yields null.
	 */
	private synchronized BackendExecuteTransactionIccDataDTO createExecuteTransactionIccDataDTO(PaymentDetailsIccWrapper iccWrapper) {
		// A new DTO per call; fields stay unset when the wrapper has no data for them.
		BackendExecuteTransactionIccDataDTO iccDataDTO = new BackendExecuteTransactionIccDataDTO();
		
		// Flat TLV serialization of the ARQC objects, then hex encoding for the JSON field.
		byte[] arqc = TLVHelper.serializeFlatTlvObjects(iccWrapper.getDataArqc());
		if (arqc != null) {
			iccDataDTO.setArqc(ByteHelper.toHexShortString(arqc));
		}
		
		// AAC follows the same pattern as ARQC.
		byte[] aac = TLVHelper.serializeFlatTlvObjects(iccWrapper.getDataAac());
		if (aac != null) {
			iccDataDTO.setAac(ByteHelper.toHexShortString(aac));
		}
		
		// TC follows the same pattern; ARPC is not included in this DTO.
		byte[] tc = TLVHelper.serializeFlatTlvObjects(iccWrapper.getDataTc());
		if (tc != null) {
			iccDataDTO.setTc(ByteHelper.toHexShortString(tc));
		}
		
		return iccDataDTO;
	}

	/**
	 * The accessory details must be a non-null DefaultAccessoryDetails. MOCK readers send the raw
	 * type string kept in the details instead of the serialized accessory type.
	 */
	private synchronized BackendExecuteTransactionReaderDataDTO createExecuteTransactionReaderDataDTO(AccessoryDetails accessoryDetails) {
		// Serial number is always set; the type comes from one of two sources.
		BackendExecuteTransactionReaderDataDTO backendExecuteTransactionReaderDataDTO = new BackendExecuteTransactionReaderDataDTO();
		DefaultAccessoryDetails defaultAccessoryDetails = (DefaultAccessoryDetails) accessoryDetails;
		backendExecuteTransactionReaderDataDTO.setSerialNumber(defaultAccessoryDetails.getSerialNumber());
		// Example: a MOCK reader sends the raw string from getType, any other accessory sends its
		// serialized AccessoryType.
		if(defaultAccessoryDetails.getAccessoryType() != AccessoryType.MOCK)
			backendExecuteTransactionReaderDataDTO.setType(AccessoryTypeSerializer.getInstance().serialize(defaultAccessoryDetails.getAccessoryType()));
		else
			backendExecuteTransactionReaderDataDTO.setType(defaultAccessoryDetails.getType());
		return backendExecuteTransactionReaderDataDTO;
	}

	/**
	 * Data and KSN are copied as a pair without checks, so both may be null.
	 */
	private synchronized BackendExecuteTransactionEncryptedDataDTO createExecuteTransactionEncryptedDataDTO(String data, String ksn) {
		
		BackendExecuteTransactionEncryptedDataDTO backendExecuteTransactionEncryptedDataDTO = new BackendExecuteTransactionEncryptedDataDTO();
		backendExecuteTransactionEncryptedDataDTO.setData(data);
		backendExecuteTransactionEncryptedDataDTO.setKsn(ksn);
		return backendExecuteTransactionEncryptedDataDTO;
	}
	
	/**
	 * Void and finalize share this payload. Only a void adds the reason code and encrypted data,
	 * and the transaction's status details must then be non-null. Both paths need non-null receipt
	 * details, because createBackendReceiptDetailsDTO dereferences them, and the transaction must
	 * be a DefaultTransaction.
	 */
	public synchronized BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOFromTransaction(
			Transaction transaction, boolean isVoid) {
		// Void and finalize differ only in the reason, encrypted data and which ICC cryptograms
		// are sent.
		BackendVoidFinalizeTransactionPayloadDTO backendVoidFinalizeTransactionPayloadDTO = new BackendVoidFinalizeTransactionPayloadDTO();
		// A fresh transaction DTO, filled only with the fields set below.
		backendVoidFinalizeTransactionPayloadDTO.setTransaction(new BackendTransactionDTO());
		if (isVoid) {
            // The reason is the serialized status details code, so status details must exist
            // before a void.
            backendVoidFinalizeTransactionPayloadDTO.setReason(TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode()));
            // Encrypted data is built by the shared mapper from the transaction.
            backendVoidFinalizeTransactionPayloadDTO.getTransaction().setEncryptedData(createSredDataDTO(transaction));
        }
		backendVoidFinalizeTransactionPayloadDTO.getTransaction().setReceiptDetails(
				createBackendReceiptDetailsDTO(((DefaultTransaction)transaction).getReceiptDetails()));
		backendVoidFinalizeTransactionPayloadDTO.getTransaction().setPaymentDetails(
				createBackendPaymentDetailsDTO(transaction.getPaymentDetails(), isVoid));
		// The created zone of the transaction is used for the time zone string.
		backendVoidFinalizeTransactionPayloadDTO.getTransaction().setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(transaction.getCreatedTimeZone()));
		return backendVoidFinalizeTransactionPayloadDTO;
	}

	private synchronized BackendEncryptedDataDTO createSredDataDTO(Transaction transaction) {
		// Delegates to the shared mapper, which requires a DefaultTransaction.
		return encryptedDataMapper.createEncryptedData((DefaultTransaction)transaction);
	}

	/**
	 * Used when only a session identifier is known, so the payload carries just the reason code.
	 */
	public synchronized BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(
			TransactionStatusDetailsCodes transactionStatusDetailsCode) {
		// No transaction DTO is attached, unlike the transaction-based void and finalize payload.
		BackendVoidFinalizeTransactionPayloadDTO backendVoidFinalizeTransactionPayloadDTO = new BackendVoidFinalizeTransactionPayloadDTO();
        backendVoidFinalizeTransactionPayloadDTO.setReason(TransactionStatusDetailsCodesSerializer.getInstance().serialize(transactionStatusDetailsCode));
		return backendVoidFinalizeTransactionPayloadDTO;
	}

	/**
	 * Amount and currency are sent together or not at all. Without both, the payload carries
	 * neither.
	 */
	public synchronized BackendCaptureTransactionPayloadDTO createCaptureTransactionPayloadDTOFromTransactionParameters(
			TransactionParameters transactionParameters) {
		// Despite the variable name, this builds a capture payload.
		BackendCaptureTransactionPayloadDTO backendVoidFinalizeTransactionPayloadDTO = new BackendCaptureTransactionPayloadDTO();
		if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
			backendVoidFinalizeTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
			// The ISO code comes from CurrencyWrapper, as in registration.
			backendVoidFinalizeTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency())
					.getIsoCode());
		}
		return backendVoidFinalizeTransactionPayloadDTO;
	}

	/**
	 * Same rule as capture: amount and currency are sent as a pair or omitted.
	 */
	public synchronized BackendTipAdjustTransactionPayloadDTO createTipAdjustTransactionPayloadDTOFromTransactionParameters(
			TransactionParameters transactionParameters) {
		// Tip adjust uses the same amount-and-currency pairing rule as capture.
		BackendTipAdjustTransactionPayloadDTO backendTipAdjustTransactionPayloadDTO = new BackendTipAdjustTransactionPayloadDTO();
		if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
			backendTipAdjustTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
			backendTipAdjustTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency())
					.getIsoCode());
		}
		return backendTipAdjustTransactionPayloadDTO;
	}

	/**
	 * Not synchronized; accessory and its details must be non-null.
	 */
	public BackendProvisionAccessoryPayloadDTO createProvisionAccessoryPayloadDTO(Accessory accessory) {
		BackendProvisionAccessoryPayloadDTO payload = new BackendProvisionAccessoryPayloadDTO();
		// The model is the accessory type in serialized form.
		payload.setModel(AccessoryTypeSerializer.getInstance().serialize(accessory.getType()));
		payload.setSerialNo(accessory.getAccessoryDetails().getSerialNumber());
		return payload;
	}
	
	/**
	 * The profiler's provider must be non-null. Accessory, transaction and tipping sections are
	 * added only when present, and tipping is added only together with a transaction.
	 */
	public synchronized BackendMetricsDTO createBackendMetricsDTO(Profiler profiler) {
	    // Status, status details, reference timestamp, phone info, memory and SDK details are
	    // always set; other sections are conditional.
	    BackendMetricsDTO item = new BackendMetricsDTO();

		// The status enum is sent by constant name, so the status must be non-null.
		item.setStatus(profiler.getStatus().name());
		item.setStatusDetails(profiler.getStatusDetails());
	    item.setReference(profiler.getReferenceTimestamp());
	    item.setPhone(profiler.getPhoneInfo());
	    
	    // Tracepoints are added in the order the profiler returns its items.
	    for(Profiler.ProfilerItem profile : profiler.getProfileItems()) {
	    	item.addTracepoint(new BackendMetricsDTO.TracePoint(profile.getCategory().name(),
					profile.getAction().name(), profile.getTimepoint(),
					profile.getError(), profile.getInfo()));
	    }
	    
	    Accessory accessory = profiler.getAccessory();
	    if(accessory != null) {
	    	// The accessory type uses toString while the connection type goes through
	    	// connectionTypeToString; accessory details and parameters must be non-null.
	    	item.setAccessory(new BackendMetricsDTO.Accessory(accessory.getAccessoryDetails().getSerialNumber(),
                    accessory.getType().toString(), profiler.getAccessoryIdentifier(),
					connectionTypeToString(accessory.getAccessoryParameters().getAccessoryConnectionType())));
	    }
	    
	    Transaction transaction = profiler.getTransaction();
	    if(transaction != null) {
	    	// Identifier and session identifier are copied as held by the transaction.
	    	item.setTransaction(new BackendMetricsDTO.Transaction(transaction.getIdentifier(), transaction.getSessionIdentifier()));

			TippingParameters tippingParameters = transaction.getTippingParameters();
			if (tippingParameters != null) {
			    // The helper returns the same item it received, so the reassignment keeps the same
			    // object.
			    item = tippingToMetrics(item, tippingParameters);
			}
	    }
	    
	    // Provider options may be null, in which case the provider section is left out.
	    ProviderOptions providerOptions = profiler.getProvider().getProviderOptions();
	    if(providerOptions != null) {	    	
	    	// The provider mode is sent through toString together with the merchant identifier.
	    	item.setProvider(new BackendMetricsDTO.Provider(providerOptions.getProviderMode().toString(), providerOptions.getMerchantIdentifier()));
	    }
	    
	    // Used and free memory are copied from the profiler's values.
	    BackendMetricsDTO.MemoryUsage memoryUsage = new BackendMetricsDTO.MemoryUsage(profiler.getUsedMemory(), profiler.getFreeMemory());
	    item.setMemoryUsage(memoryUsage);
	    
	    List<String> featureToggles = profiler.getFeatureToggles();
		// The integration type must be non-null, since the switch in integrationTypeToString does
		// not handle null.
		String integrationType = integrationTypeToString(profiler.getIntegrationType());
	    item.setSdkDetails(new BackendMetricsDTO.SdkDetails(featureToggles, integrationType));
	    
	    return item;
    }

    /**
     * The tipping type string is chosen by the concrete subclass. The confirmation-screen flag is
     * always copied. An unhandled subclass is logged and sent as UNKNOWN with only that flag.
     */
    private BackendMetricsDTO tippingToMetrics(BackendMetricsDTO item, TippingParameters tippingParameters) {
        // Declared here and assigned in every branch below, including the fallback.
        BackendMetricsDTO.Tipping tipping;
        String tippingType;

        // A fresh DTO; fields not set by the matching branch stay unset.
        TippingParametersDTO tippingParametersDto = new TippingParametersDTO();
        tippingParametersDto.setShowTotalAmountConfirmationScreen(tippingParameters.isShowTotalAmountConfirmationScreen());

        if (tippingParameters instanceof TippingParameters.BasicTippingParameters.Normal) {

            tippingType = "NORMAL";
            // Normal shares the suggested, max, digit and confirmation fields with Total through
            // the common helper.
            tippingParametersDto = addTippingParametersTippingNormal(
                    (TippingParameters.BasicTippingParameters)tippingParameters,
                    tippingParametersDto);

        } else if (tippingParameters instanceof TippingParameters.BasicTippingParameters.Total) {

            tippingType = "TOTAL";
            tippingParametersDto = addTippingParametersTippingNormal(
                    (TippingParameters.BasicTippingParameters) tippingParameters,
                    tippingParametersDto);
            // Total adds only this flag on top of the shared fields.
            tippingParametersDto.setZeroAmountDefaultsToTransactionAmount(((TippingParameters.BasicTippingParameters.Total) tippingParameters).isZeroAmountDefaultsToTransactionAmount());

        } else if (tippingParameters instanceof TippingParameters.Percentage) {

            tippingType = "PERCENTAGE";

            TippingParameters.Percentage percentageTippingParameters = ((TippingParameters.Percentage) tippingParameters);
            // Percentage tipping sends its minimum and maximum percentages and none of the shared
            // fields.
            tippingParametersDto.setMinPercentage(percentageTippingParameters.getMinPercentage());
            tippingParametersDto.setMaxPercentage(percentageTippingParameters.getMaxPercentage());

        } else if (tippingParameters instanceof TippingParameters.Fixed) {

        	tippingType = "FIXED";

            TippingParameters.Fixed fixedTippingParameters = ((TippingParameters.Fixed) tippingParameters);
            // Fixed tipping sends only its fixed percentage.
            tippingParametersDto.setFixedPercentage(fixedTippingParameters.getFixedPercentage());

        } else if (tippingParameters instanceof TippingParameters.PercentageChoice) {

            tippingType = "PERCENTAGE_CHOICE";

            TippingParameters.PercentageChoice percentageChoiceTippingParameters = ((TippingParameters.PercentageChoice) tippingParameters);
            // The three offered percentages are copied in order.
            tippingParametersDto.setPercentage1(percentageChoiceTippingParameters.getPercentage1());
            tippingParametersDto.setPercentage2(percentageChoiceTippingParameters.getPercentage2());
            tippingParametersDto.setPercentage3(percentageChoiceTippingParameters.getPercentage3());
            // PercentageChoice also fills the suggested and max tip fields from its custom
            // parameters, which must be non-null.
            tippingParametersDto = addTippingParametersTippingNormal(percentageChoiceTippingParameters.getCustomParameters(), tippingParametersDto);

        } else {
            // The log line shows the unhandled object through string concatenation.
            Log.w(TAG, "Tipping parameters type is not handled: " + tippingParameters);
            tippingType = "UNKNOWN";
        }

        // The tipping section is created for every branch, with the type string chosen above.
        tipping = new BackendMetricsDTO.Tipping(tippingType, tippingParametersDto);
        item.setTipping(tipping);
        return item;
    }

    /**
     * The suggested and max tip are each either an amount or a percentage. Any other value, or
     * null, leaves both fields for it unset.
     */
    private TippingParametersDTO addTippingParametersTippingNormal(
            TippingParameters.BasicTippingParameters typedTippingParameters,
            TippingParametersDTO tippingParametersDto) {

        // suggestedTip
        AmountOrPercentage suggestedTip = typedTippingParameters.getSuggestedTip();
        // An Amount fills only the amount field; the percentage field for the suggested tip stays
        // unset.
        if (suggestedTip instanceof AmountOrPercentage.Amount) {
            tippingParametersDto.setSuggestedTipAmount(((AmountOrPercentage.Amount) suggestedTip).getAmount());
        } else if (suggestedTip instanceof AmountOrPercentage.Percentage) {
            tippingParametersDto.setSuggestedTipPercentage(((AmountOrPercentage.Percentage) suggestedTip).getPercentage());
        }

        // maxTip
        AmountOrPercentage maxTip = typedTippingParameters.getMaxTip();
        // The max tip follows the same rule as the suggested tip.
        if (maxTip instanceof AmountOrPercentage.Amount) {
            tippingParametersDto.setMaxTipAmount(((AmountOrPercentage.Amount) maxTip).getAmount());
        } else if (maxTip instanceof AmountOrPercentage.Percentage) {
            tippingParametersDto.setMaxTipPercentage(((AmountOrPercentage.Percentage) maxTip).getPercentage());
        }

        // fractionDigits, decimalDigits
        tippingParametersDto.setFractionDigits(typedTippingParameters.getFractionDigits());
        // The DTO's decimal digits field is filled from the integer digits value.
        tippingParametersDto.setDecimalDigits(typedTippingParameters.getIntegerDigits());

        // The add-tip confirmation flag is copied for every caller of this helper.
        tippingParametersDto.setShowAddTipConfirmationScreen(typedTippingParameters.isShowAddTipConfirmationScreen());

        return tippingParametersDto;
    }


    /**
     * The labels differ from the enum names for EXTERNAL_ACCESSORY (BLUETOOTH) and SERIAL_PORT
     * (SERIAL). Unlisted types become UNKNOWN, while a null argument throws in the switch.
     */
    private static String connectionTypeToString(AccessoryConnectionType accessoryConnectionType) {
		// Returns fixed labels, so the backend sees these strings rather than enum names.
		switch (accessoryConnectionType) {
		case BONJOUR:
            return "BONJOUR";
		case EXTERNAL_ACCESSORY:
            return "BLUETOOTH";
		case TCP:
            return "TCP";
		case SERIAL_PORT:
            return "SERIAL";
		case INTEGRATED:
            return "INTEGRATED";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Any value not listed, including ones added later, is reported as ANDROID_CUSTOM.
	 */
	private static String integrationTypeToString(final Profiler.IntegrationType integrationType) {
		// A null integration type throws in the switch.
		switch (integrationType) {
			case ANDROID_PAYBUTTON:
				return "ANDROID_PAYBUTTON";
			case ANDROID_PAYBUTTON2:
				return "ANDROID_PAYBUTTON2";
			case PAYSERVER:
				return "PAYSERVER";
			default:
				return "ANDROID_CUSTOM";
		}
	}

    /**
     * The inverse of createReceiptDetailsFromDTO: the authorization code goes on the outer DTO and
     * the rest into a new EMV entity. The receipt details must be non-null.
     */
    public synchronized BackendReceiptDetailsDTO createBackendReceiptDetailsDTO(ReceiptDetails receiptDetails) {
        BackendReceiptDetailsDTO backendReceiptDetailsDTO = new BackendReceiptDetailsDTO();
        backendReceiptDetailsDTO.setAuthorizationCode(receiptDetails.getAuthorizationCode());
		backendReceiptDetailsDTO.setEmv(new BackendReceiptDetailsEntityDTO());
		backendReceiptDetailsDTO.getEmv().setApplicationID(receiptDetails.getApplicationId());
		backendReceiptDetailsDTO.getEmv().setApplicationLabel(receiptDetails.getApplicationLabel());
		backendReceiptDetailsDTO.getEmv().setTransactionStatusInformation(receiptDetails.getTransactionStatusInformation());
		backendReceiptDetailsDTO.getEmv().setTerminalVerificationResult(receiptDetails.getTerminalVerificationResult());
        return backendReceiptDetailsDTO;
    }

	/**
	 * Customer verification is written with the coarse serializer, not the detailed one used in
	 * createExecuteTransactionCardPresentDTO. Masked PAN and track 2 come from IccInformation for
	 * ICC sources; every other source is read through the magstripe wrapper. The argument must be
	 * a DefaultPaymentDetails.
	 */
	public synchronized BackendPaymentDetailsDTO createBackendPaymentDetailsDTO(PaymentDetails paymentDetails, boolean isVoid) {
		// Verification, masked card values, ICC cryptograms and additional verification are filled
		// in that order.
		BackendPaymentDetailsDTO backendPaymentDetailsDTO = new BackendPaymentDetailsDTO();

        // Without a coarse verification value, no verification block and no signature are sent.
        if (paymentDetails.getCustomerVerification() != null) {
			BackendCustomerVerificationDTO customerVerification = new BackendCustomerVerificationDTO();
			customerVerification.setType(PaymentDetailsCustomerVerificationSerializer.getInstance().serialize(paymentDetails.getCustomerVerification()));
			backendPaymentDetailsDTO.setCustomerVerification(customerVerification);

			// The signature is considered only for details that require one.
			if (((DefaultPaymentDetails) paymentDetails).requiresSignature()) {
                BackendCustomerVerificationSignatureDTO signatureDTO = new BackendCustomerVerificationSignatureDTO();
                PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) paymentDetails);

				// The image is Base64 encoded without line breaks, or left null when no signature
				// bytes exist.
				signatureDTO.setImage(signatureWrapper.getSignature() != null ? Base64.encodeToString(signatureWrapper.getSignature(), Base64.NO_WRAP) : null);
                // UNKNOWN is left out, so a signature with no image and an UNKNOWN type adds
                // nothing.
                if (signatureWrapper.getType() != PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN) {
                    signatureDTO.setType(signatureWrapper.getType().name());
                }

                // The signature block is attached only when it holds an image or a known type, so
                // an empty signature object is never sent.
                if (signatureDTO.getImage() != null || signatureDTO.getType() != null) {
					customerVerification.setSignature(signatureDTO);
				}
			}
		}

		// The cast requires a DefaultPaymentDetails, here and in the later steps.
		if (((DefaultPaymentDetails) paymentDetails).sourceHasIccData()) {
			PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) paymentDetails);
			if (wrapper.getIccInformation() != null) {
				// Masked track 2 and masked account come from IccInformation when it exists;
				// otherwise both stay unset.
				backendPaymentDetailsDTO.setMaskedTrack2(wrapper.getIccInformation().getMaskedTrack2());
				backendPaymentDetailsDTO.setMaskedAccount(wrapper.getIccInformation().getMaskedAccountNumber());
			}
		} else { //magnetic stripe
			PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(
					(DefaultPaymentDetails) paymentDetails);
			// For non-ICC sources with no MagstripeInformation, masked values are left out.
			if (wrapper.getMagstripeInformation() != null) {
				backendPaymentDetailsDTO.setMaskedTrack2(wrapper.getMagstripeInformation().getMaskedTrack2());
				backendPaymentDetailsDTO.setMaskedAccount(wrapper.getMagstripeInformation().getMaskedAccountNumber());
            }
        }


        // Read regardless of source, so a magstripe payment can still carry cryptograms if the
        // details hold any.
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) paymentDetails);

		BackendPaymentDetailsIccDataDTO iccDataDTO = new BackendPaymentDetailsIccDataDTO();

        // A void sends AAC and ARQC together with source and scheme. Any other call sends only TC,
        // and only when TC data exists. The ICC data DTO is attached in both cases, possibly
        // empty.
        if (isVoid) {
			// AAC is set first, then ARQC; each is skipped when serialization yields null.
			byte[] aac = TLVHelper.serializeFlatTlvObjects(iccWrapper.getDataAac());
			if (aac != null) {
				iccDataDTO.setAac(ByteHelper.toHexShortString(aac));
				}
				
			byte[] arqc = TLVHelper.serializeFlatTlvObjects(iccWrapper.getDataArqc());
			if (arqc != null) {
				iccDataDTO.setArqc(ByteHelper.toHexShortString(arqc));
			}
			// Source and scheme use the same UNKNOWN-to-null helpers as the execute payload.
			backendPaymentDetailsDTO.setSource(getSourceString(paymentDetails));
			backendPaymentDetailsDTO.setScheme(getSchemeString(paymentDetails));

        } else if (iccWrapper.getDataTc() != null) {
            // TC is serialized only after the non-null check on the data, then hex encoded.
            byte[] tc = TLVHelper.serializeFlatTlvObjects(iccWrapper.getDataTc());
			if (tc != null) {
				iccDataDTO.setTc(ByteHelper.toHexShortString(tc));
			}
		}

        AdditionalCustomerVerification additionalCustomerVerification = ((DefaultPaymentDetails) paymentDetails).getAdditionalCustomerVerification();
        // Sent as the constant's string form and read back with valueOf in
        // createPaymentDetailsFromDTO, so the two directions must stay in step for the value to
        // round-trip.
        String additionalCustomerVerificationString = additionalCustomerVerification != null ? additionalCustomerVerification.toString() : null;
        // A null additional verification sends null.
        backendPaymentDetailsDTO.setAdditionalCustomerVerification(additionalCustomerVerificationString);

        // Attached last, possibly with no cryptogram set.
        backendPaymentDetailsDTO.setIccData(iccDataDTO);
		return backendPaymentDetailsDTO;
	}

	/**
	 * Both null and UNKNOWN give null, so the field is omitted rather than sent as UNKNOWN.
	 */
	private String getSourceString(PaymentDetails paymentDetails) {
		// Shared by the execute card-present DTO and the void payment details.
		PaymentDetailsSource source = paymentDetails.getSource();
		if (source == null || source.equals(PaymentDetailsSource.UNKNOWN)) {
			return null;
		}
		return PaymentDetailsSourceSerializer.getInstance().serialize(source);
	}
	
	private String getSchemeString(PaymentDetails paymentDetails) {
		// Same null and UNKNOWN rule as for the source.
		PaymentDetailsScheme scheme = paymentDetails.getScheme();
		if (scheme == null || scheme.equals(PaymentDetailsScheme.UNKNOWN)) {
			return null;
		}
		return PaymentDetailsSchemeSerializer.getInstance().serialize(scheme);
	}

	/**
	 * A LinkedHashSet keeps the backend's order and drops accessories that compare equal. A null
	 * list gives an empty set. Every reader must carry non-null details.
	 */
	public synchronized Set<WhitelistAccessory> createWhitelistAccessoriesFromBackendWhitelistReadersDTO(
			List<BackendWhitelistReaderDTO> backendWhiteReadersListDTO) {
		
		// Returned even for a null list, so callers always get a set.
		Set<WhitelistAccessory> accessories = new LinkedHashSet<WhitelistAccessory>();

		if (backendWhiteReadersListDTO == null) {
			return accessories;
		}
		for (BackendWhitelistReaderDTO backendWhitelistReaderDTO : backendWhiteReadersListDTO) {
			
			String id = backendWhitelistReaderDTO.getIdentifier();
            String status = backendWhitelistReaderDTO.getStatus();
            // The model string is deserialized to an accessory type, which may be whatever the
            // serializer returns for an unknown model.
            AccessoryType accessoryType = AccessoryTypeSerializer.getInstance().deserialize(backendWhitelistReaderDTO.getModel());
			
			BackendWhitelistReaderDetailsDTO readerDetails = backendWhitelistReaderDTO.getDetails();
			
			// Reader details must be non-null, since serial number and counter are read without a
			// check.
			String serialNo = readerDetails.getSerialNo();
			String transactionCounter = readerDetails.getTransactionCounter();
			
			// Serial, status, identifier, type and counter are set here; the fifth argument is
			// passed as null.
			WhitelistAccessory accessory = new WhitelistAccessory(serialNo, status, id,
                    accessoryType, null, transactionCounter);
			
			// Software needs a version before its files are read. Configuration and firmware need
			// files instead, and their version may be null.
			if (readerDetails.getRequiredSoftware() != null && readerDetails.getRequiredSoftware().getVersion() != null) {
				// The software version is set only when non-null, unlike configuration and
				// firmware.
				accessory.setSoftwareVersion(readerDetails.getRequiredSoftware().getVersion());
				
				if (readerDetails.getRequiredSoftware().getFiles() != null) {
					List<WhitelistAccessoryRequirement> softwareRequirements = createWhitelistAccessoryRequirementsFromBackendDTO(readerDetails
							.getRequiredSoftware().getFiles());
					if (softwareRequirements != null) {
						for (WhitelistAccessoryRequirement requirement : softwareRequirements) {
							accessory.addSoftwareRequirement(requirement);
						}
					}
				}
			}
			if (readerDetails.getRequiredConfiguration() != null && readerDetails.getRequiredConfiguration().getFiles() != null) {
				
				// Set as received, possibly null, once the configuration has files.
				accessory.setConfigurationVersion(readerDetails.getRequiredConfiguration().getVersion());
				
				List<WhitelistAccessoryRequirement> configurationRequirements = createWhitelistAccessoryRequirementsFromBackendDTO(readerDetails
						.getRequiredConfiguration().getFiles());
				if (configurationRequirements != null) {
					for (WhitelistAccessoryRequirement requirement : configurationRequirements) {
						accessory.addConfigRequirement(requirement);
					}
				}
			}			
			if (readerDetails.getRequiredFirmware() != null && readerDetails.getRequiredFirmware().getFiles() != null) {
				// Firmware follows the same rule as configuration.
				accessory.setFirmwareVersion(readerDetails.getRequiredFirmware().getVersion());
				
				List<WhitelistAccessoryRequirement> firmwareRequirements = createWhitelistAccessoryRequirementsFromBackendDTO(readerDetails
						.getRequiredFirmware().getFiles());
				if (firmwareRequirements != null) {
					for (WhitelistAccessoryRequirement requirement : firmwareRequirements) {
						accessory.addFirmwareRequirement(requirement);
					}
				}
			}

			if (readerDetails.getTerminalIds() != null) {
				// Terminal IDs are keyed by deserialized scheme. If two backend keys map to the
				// same scheme, the one iterated last wins.
				HashMap<PaymentDetailsScheme, String> schemeToTerminalMap = new HashMap<>();
				for(Map.Entry<String, String> entry : readerDetails.getTerminalIds().entrySet()) {
                    // The deserialized scheme is used as the key, which may be whatever the
                    // serializer returns for an unknown key.
                    PaymentDetailsScheme scheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(entry.getKey());
					schemeToTerminalMap.put(scheme, entry.getValue());
                }
				accessory.setTerminalIds(schemeToTerminalMap);
			}
			
			String encryptionStatus = readerDetails.getEncryptionStatus();

			// The encryption status string is deserialized even when null.
			accessory.setEncryptionStatus(WhitelistAccessorySerializers.getEncryptionStatusSerializer().deserialize(encryptionStatus));
			
			String updateStatus = readerDetails.getUpdateStatus();
            // The update status follows the same rule as encryption status.
            accessory.setUpdateStatus(WhitelistAccessorySerializers.getUpdateStatusSerializer().deserialize(updateStatus));

			// Never null, because the helper returns an empty set for a null list.
			accessory.setRequiredEncryption(createRequiredEncryptionsFromStrings(readerDetails.getRequiredEncryption()));

			// Accessories that compare equal to one already added are not added again.
			accessories.add(accessory);
		}
		
		return accessories;
	}

    /**
     * Never returns null: a null list gives an empty set. EnumSet does not accept null, so every
     * string must deserialize to a value.
     */
    private EnumSet<RequiredEncryption> createRequiredEncryptionsFromStrings(List<String> strings) {
		// Created before the null check so an empty set can be returned.
		EnumSet<RequiredEncryption> encryption = EnumSet.noneOf(RequiredEncryption.class);
		
		if (strings == null)  {
			return encryption;
		}
		
		for (String string : strings) {
			// Duplicate strings collapse, since EnumSet holds each constant once.
			encryption.add(WhitelistAccessorySerializers.getRequiredEncryptionSerializer().deserialize(string));
		}
		
		return encryption;
	}


	/**
	 * Three certificates and the IKSN are copied as held by the wrapper; no decoding happens on
	 * this outgoing path.
	 */
	public synchronized BackendGenerateKeysAccessoryServicePayloadDTO createGenerateKeysAccessoryServicePayloadFromWrapper(AccessoryKeysWrapper keysWrapper) {
		BackendGenerateKeysAccessoryServicePayloadDTO payload = new BackendGenerateKeysAccessoryServicePayloadDTO();
		Certificate certificate = new Certificate();
		certificate.setProductSigning(keysWrapper.getProductSigning());
		certificate.setTerminal(keysWrapper.getTerminal());
		certificate.setTemporaryKeyLoading(keysWrapper.getTemporaryKeyLoading());
		payload.setCertificates(certificate);
		payload.setIksn(keysWrapper.getIksn());
		return payload;
	}
	
	/**
	 * The response data must be non-null. SRED and PIN keys are optional and independent. Keys and
	 * signatures are Base64-decoded, while IKSNs are stored as received.
	 */
	public synchronized AccessoryKeys createAccessoryKeysFromGenerateAccessoryServiceResponse(BackendGenerateKeysAccessoryServiceResponseDTO responseDTO) {
		AccessoryKeys keys = new AccessoryKeys();
		// The response, its data and the result must all be non-null.
		BackendGenerateKeysAccessoryServiceResponseResultDTO result = responseDTO.getData().getGenerateKeysAccessoryResult();
		// The HSM public key is stored as received.
		keys.setHsmPublicKey(result.getHsmPublicKey());
		KeyIksn sred = result.getSred();
		if (sred != null) {
			// The key arrives Base64 encoded and is decoded to bytes before it is stored.
			keys.setSredKey(Helper.decodeBase64AsBytes(sred.getKey()));
			keys.setSredIksn(result.getSred().getIksn());

			if (sred.getTerminalManagement() != null) {
				// Terminal management key and signature are both decoded; they are read only when
				// the block exists.
				keys.setSredTerminalManagementKey(Helper.decodeBase64AsBytes(sred.getTerminalManagement().getKey()));
				keys.setSredTerminalManagementSignature(
						Helper.decodeBase64AsBytes(sred.getTerminalManagement().getSignature()));
			}
		}
		KeyIksn pin = result.getPin();
		if (pin != null) {
			// PIN keys follow the same decode rules as SRED keys.
			keys.setPinKey(Helper.decodeBase64AsBytes(pin.getKey()));
			keys.setPinIksn(result.getPin().getIksn());
			
			if (pin.getTerminalManagement() != null) {
				keys.setPinTerminalManagementKey(Helper.decodeBase64AsBytes(pin.getTerminalManagement().getKey()));
				keys.setPinTerminalManagementSignature(
						Helper.decodeBase64AsBytes(pin.getTerminalManagement().getSignature()));
			}
		}
		return keys;
	}

	/**
	 * The files map must be non-null. Each entry becomes a key file named by its map key.
	 */
	public synchronized AccessoryKeys createAccessoryKeysFromGetKeysAccessoryServiceResponse(BackendGetKeysAccessoryServiceResponseDTO responseDTO) {
		// A new key list per call; only key files are set on the result.
		AccessoryKeys keys = new AccessoryKeys();
		List<AccessoryFile> files = new ArrayList<>();
		Set<Entry<String, BackendAccessoryFileDTO>> dataEntrySet = responseDTO.getData().getFiles().entrySet();
		
		for (Entry<String, BackendAccessoryFileDTO> entry : dataEntrySet) {
			String name = entry.getKey();
			// The buffer is taken as the DTO holds it, without decoding.
			MultiBuffer buffer = entry.getValue().getData();
			files.add(new AccessoryFile(name, buffer));
		}
		
		// File order follows the iteration order of the backend's map.
		keys.setKeyFiles(files);
		
		return keys;
	}

	/**
	 * UNKNOWN maps to the literal "UNKNOWN". A scheme with no key returns null after a warning, so
	 * callers may receive null.
	 */
	public synchronized String createPaymentDetailsSchemeString(PaymentDetailsScheme scheme) {
		// The constant is compared first, so a null scheme gives false here and moves on to the
		// container lookup.
		if (PaymentDetailsScheme.UNKNOWN.equals(scheme)) {
			return "UNKNOWN";
		}

		// The container supplies the string key; a scheme without one leads to the warning below.
		String paymentDetailsSchemeKey = new PaymentDetailsSchemesContainer(scheme).getKey();
        if (paymentDetailsSchemeKey == null) {
            Log.w(TAG, "no string representation for PaymentDetailsScheme " + scheme);
        }

        return paymentDetailsSchemeKey;
    }

	/**
	 * The error and its code must be non-null, because a switch on a null String throws. Several
	 * codes share one error type. Unlisted codes fall back to SERVER_ERROR, the same type as the
	 * explicit 5100, 5526 and 5530 group.
	 */
	public synchronized MposError createMposError(BackendErrorDTO error) {

		String message = "Creating MposError for backendError: " + error;
		// The error code string selects the type; the description is passed through in every
		// branch. Example: "5527" gives TRANSACTION_DECLINED, and a code not listed gives
		// SERVER_ERROR.
		switch (error.getError().getErrorCode()) {
			case "5201":
				return new DefaultMposError(ErrorType.SERVER_PAYLOAD_EXCEEDED, error.getError().getErrorDescription());
			case "5202":
				return new DefaultMposError(ErrorType.SERVER_STOP_ACTION, error.getError().getErrorDescription());
			case "5001":
				return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, error.getError().getErrorDescription());
			case "5122":
				return new DefaultMposError(ErrorType.SERVER_UNKNOWN_USERNAME, error.getError().getErrorDescription());
			case "5527":
			case "5529":
				// Two codes share this type.
				return new DefaultMposError(ErrorType.TRANSACTION_DECLINED, error.getError().getErrorDescription());
			case "5592":
				return new DefaultMposError(ErrorType.TRANSACTION_DECLINED_CAPTURE_EXCEEDS_AUTHORIZED, error.getError().getErrorDescription());
			case "5593":
				return new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD, error.getError().getErrorDescription());
			case "5591":
				return new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_POSSIBLE, error.getError().getErrorDescription());
			case "5522":
			case "5532":
			case "5534":
			case "5533":
			case "5523":
			case "5525":
			case "5528":
				// Seven codes map to the generic transaction error.
				return new DefaultMposError(ErrorType.TRANSACTION_ERROR, error.getError().getErrorDescription());
			case "5541":
				return new DefaultMposError(ErrorType.ACCESSORY_DEACTIVATED, error.getError().getErrorDescription());
			case "5211":
			case "5813":
			case "5148":
				// Three codes map to the not-whitelisted type.
				return new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, error.getError().getErrorDescription());
				
			case "5100":
			case "5526":
			case "5530":
				return new DefaultMposError(ErrorType.SERVER_ERROR, error.getError().getErrorDescription());
			case "5563":
			case "5154":
			case "5030":
				// Three codes map to the feature-not-enabled type.
				return new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED, error.getError().getErrorDescription());
			case "5031":
				return new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, error.getError().getErrorDescription());
			case "5176":
				return new DefaultMposError(ErrorType.SERVER_OFFLINE_BATCH_MALFORMED, error.getError().getErrorDescription());
				
			default:
				// The fallback for any code not listed above.
				return new DefaultMposError(ErrorType.SERVER_ERROR, error.getError().getErrorDescription());
		}
	}

	/**
	 * The map must be non-null. Each key becomes the requirement type, and the signature is
	 * Base64-decoded while the hashes are stored as received.
	 */
	public synchronized List<WhitelistAccessoryRequirement> createWhitelistAccessoryRequirementsFromBackendDTO(Map<String, BackendAccessoryFileDTO> requiredSoftware) {
		// The list order follows the iteration order of the given map.
		List<WhitelistAccessoryRequirement> softwareRequirements = new ArrayList<>();

		Set<Entry<String, BackendAccessoryFileDTO>> entrySet = requiredSoftware.entrySet();
		for (Entry<String, BackendAccessoryFileDTO> entry : entrySet) {
			String type = entry.getKey();

			WhitelistAccessoryRequirement whitelistAccessoryRequirement = new WhitelistAccessoryRequirement(type);
			BackendAccessoryFileDTO backendAccessoryFileDTO = entry.getValue();
			// Data, MD5, SHA-256 and version are copied as received.
			whitelistAccessoryRequirement.setData(backendAccessoryFileDTO.getData());
			whitelistAccessoryRequirement.setMd5(backendAccessoryFileDTO.getMd5());
			whitelistAccessoryRequirement.setSha256(backendAccessoryFileDTO.getSha256());
			// The signature arrives Base64 encoded and is decoded to bytes.
			whitelistAccessoryRequirement.setSignature(Helper.decodeBase64AsBytes(backendAccessoryFileDTO.getSignature()));
			whitelistAccessoryRequirement.setVersion(backendAccessoryFileDTO.getVersion());

			softwareRequirements.add(whitelistAccessoryRequirement);
		}
		return softwareRequirements;
	}

    /**
     * A null DTO gives an empty container. Default entries with an unknown source are skipped.
     * Scheme entries are passed on as deserialized, without that check. Unknown behavior and
     * feature flags are skipped, and blocked transaction types are always set, as an empty map
     * when absent.
     */
    public synchronized ProcessingOptionsContainer createProcessingOptionsFromProcessingOptionsDTO(
            BackendProcessingOptionsDTO backendProcessingOptionsDTO) {

        // Returned as is when the DTO is null.
        ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
        if (backendProcessingOptionsDTO == null) {
            return processingOptionsContainer;
        }

        // default (source-specific) entries
        Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> defaults = backendProcessingOptionsDTO.getDefaults();
        if (defaults != null) {
            for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> defaultEntry : defaults.entrySet()) {
                // Example: a default entry whose key the source serializer does not recognise is
                // skipped without error.
                PaymentDetailsSource source = PaymentDetailsSourceSerializer.getInstance().deserialize(defaultEntry.getKey());
                if (source != null) {
                    ProcessingOptions processingOptions = createProcessingOptionsFromBackendProcessingOptionsDTO(defaultEntry.getValue());
                    processingOptionsContainer.addDefaultProcessingOptions(source, processingOptions);
                }
            }

        }

        // scheme-source entries
        Map<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemes = backendProcessingOptionsDTO.getSchemes();
        if (schemes != null) {
            for (Map.Entry<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemeEntry : schemes.entrySet()) {
                // The scheme is not checked for null before it is passed to the container.
                PaymentDetailsScheme scheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(schemeEntry.getKey());

                // The inner map for each scheme must be non-null.
                for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> sourceEntry : schemeEntry.getValue().entrySet()) {
                    ProcessingOptions processingOptions = createProcessingOptionsFromBackendProcessingOptionsDTO(sourceEntry.getValue());
                    // The source here is also passed without a null check.
                    PaymentDetailsSource source = PaymentDetailsSourceSerializer.getInstance().deserialize(sourceEntry.getKey());
                    processingOptionsContainer.addSchemeProcessingOptions(scheme, source, processingOptions);
                }
            }
        }

        // behavior flags
        if (backendProcessingOptionsDTO.getBehavior() != null) {
            for (String flag : backendProcessingOptionsDTO.getBehavior()) {
                ProcessingOptions.Behavior behavior = ProcessingOptionsSerializers.getBehaviorSerializer().deserialize(flag);
                // Unknown flags are dropped silently.
                if (behavior != null) processingOptionsContainer.addAccessoryBehavior(behavior);
            }
        }

        // feature flags
        if (backendProcessingOptionsDTO.getFeatures() != null) {
            for (String flag : backendProcessingOptionsDTO.getFeatures()) {
                ProcessingOptions.Feature feature = ProcessingOptionsSerializers.getFeatureSerializer().deserialize(flag);
                // Unknown feature flags are dropped the same way.
                if (feature != null) processingOptionsContainer.addFeature(feature);
            }
        }

        if (backendProcessingOptionsDTO.getAidConstraints() != null) {
            // The mapper's priorities replace any constraints the container held.
            processingOptionsContainer.setAidConstraints(aidConstraintsMapper.createPriorities(backendProcessingOptionsDTO.getAidConstraints()));
        }


        // Always non-null, as an empty map when the DTO has no blocked types.
        Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes = convertBlockedTransactionTypes(backendProcessingOptionsDTO);

        // Set after all other options, as an empty map when nothing is blocked.
        processingOptionsContainer.setBlockedTransactionTypesPerScheme(blockedTransactionTypes);

        return processingOptionsContainer;
    }

    /**
     * Never returns null. Duplicate scheme strings within one transaction type collapse in the
     * HashSet.
     */
    private Map<TransactionType, Set<PaymentDetailsScheme>> convertBlockedTransactionTypes(BackendProcessingOptionsDTO backendProcessingOptionsDTO) {
        // A new map per call, returned empty when the DTO has no blocked types.
        Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes = new HashMap<>();

        if (backendProcessingOptionsDTO.getBlockedTransactionTypes() == null) {
            return blockedTransactionTypes;
        }

        for (Map.Entry<String, Set<String>> blockedTransactionType : backendProcessingOptionsDTO.getBlockedTransactionTypes().entrySet()) {
            // The deserialized type becomes the key; two strings that map to the same type leave
            // the later entry.
            TransactionType transactionType = TransactionTypeSerializer.getInstance().deserialize(blockedTransactionType.getKey());
            Set<PaymentDetailsScheme> paymentDetailsSchemes = new HashSet<>();
            // Each blocked scheme set must be non-null.
            for (String scheme : blockedTransactionType.getValue()) {
                paymentDetailsSchemes.add(PaymentDetailsSchemeSerializer.getInstance().deserialize(scheme));
            }
            blockedTransactionTypes.put(transactionType, paymentDetailsSchemes);
        }
        return blockedTransactionTypes;
    }

    /**
     * Create a <b>single</b> {@link ProcessingOptions} instance from a <b>single</b> instance of
     * {@link BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO}.
     *
     * @param backendProcessingOptionsSchemeDTO Input DTO
     * @return Generated {@link ProcessingOptions}
     */
    protected ProcessingOptions createProcessingOptionsFromBackendProcessingOptionsDTO(BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO backendProcessingOptionsSchemeDTO) {
        // CVM and primary status are always overwritten from the deserializer, even when the DTO
        // lacks them. The no-CVM limit and co-branding are set only when present, so
        // ProcessingOptions keeps its own defaults otherwise.
        ProcessingOptions processingOptions = new ProcessingOptions();

        // configure CVM
        processingOptions.setCvm(ProcessingOptionsSerializers.getCVMSerializer().deserialize(backendProcessingOptionsSchemeDTO.getCvm()));


        // configure noCvmLimit
        if (backendProcessingOptionsSchemeDTO.getNoCvmLimit() != null) {
            // Without a limit in the DTO, the options keep their default limit.
            processingOptions.setNoCvmLimit(backendProcessingOptionsSchemeDTO.getNoCvmLimit());
        }

        // configure coBrandingSupported
        if (backendProcessingOptionsSchemeDTO.isCoBrandingSupported() != null) {
            // Without a value, the co-branding default of ProcessingOptions stays.
            processingOptions.setCoBrandingSupported(backendProcessingOptionsSchemeDTO.isCoBrandingSupported());
        }

        // configure primary status
        processingOptions.setStatus(ProcessingOptionsSerializers.getStatusSerializer().deserialize(backendProcessingOptionsSchemeDTO.getStatus()));

        // configure fallback
        if (backendProcessingOptionsSchemeDTO.getFallback() != null) {
            // Fallback status and required retries are set together, only when a fallback block
            // exists.
            processingOptions.setFallbackStatus(ProcessingOptionsSerializers.getStatusSerializer().deserialize(backendProcessingOptionsSchemeDTO.getFallback().getStatus()));
            // Required retries are copied as received from the fallback block.
            processingOptions.setFallbackRequiredRetries(backendProcessingOptionsSchemeDTO.getFallback().getRequiredRetries());
        }

        return processingOptions;
    }

    /**
     * A null DTO gives null. The base items (type, transaction type, identifier, date, time,
     * status text, subject) and the merchant, clearing and payment detail lists must be non-null;
     * only the footers may be missing.
     */
    private synchronized DefaultReceipt createReceiptFromBackendTransactionReceiptDTO(BackendTransactionReceiptDTO receiptDTO) {
        // Returns null for a null DTO, which updateTransactionReceipts never passes.
        if (receiptDTO == null) {
            return null;
        }

        DefaultReceipt receipt = new DefaultReceipt();
        // Line items are added in a fixed order: type, transaction type, identifier, amounts,
        // date, time, status, subject, tip, then DCC.
        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.RECEIPT_TYPE, receiptDTO.getReceiptType()));
        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TRANSACTION_TYPE, receiptDTO.getTransactionType()));
        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.IDENTIFIER, receiptDTO.getIdentifier()));

        if (receiptDTO.getAmountAndCurrency() != null) {
            // With cashback, the single amount item is replaced by total, purchase and cashback
            // items.
            if (receiptDTO.getCashbackAmountAndCurrency() == null) {
                // Example: a receipt without cashback gets one amount item; one with cashback gets
                // total, purchase and cashback items.
                receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, receiptDTO.getAmountAndCurrency()));
            } else {
                receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, receiptDTO.getTotalAmountAndCurrency()));
                receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, receiptDTO.getPurchaseAmountAndCurrency()));
                receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.CASHBACK_AMOUNT_AND_CURRENCY, receiptDTO.getCashbackAmountAndCurrency()));
            }
        }

        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DATE, receiptDTO.getDate()));
        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TIME, receiptDTO.getTime()));
        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.STATUS_TEXT, receiptDTO.getStatusText()));
        receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.SUBJECT, receiptDTO.getSubject()));
        addTipInformation(receipt, receiptDTO);

        if (receiptDTO.getDccConversionRate() != null) {
            // Each DCC item is added only when the backend sent it.
            receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_CONVERSION_RATE, receiptDTO.getDccConversionRate()));
        }
		if (receiptDTO.getDccConvertedAmountAndCurrency() != null) {
            receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY, receiptDTO.getDccConvertedAmountAndCurrency()));
        }
		if (receiptDTO.getDccDisclaimer() != null) {
            receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_DISCLAIMER, receiptDTO.getDccDisclaimer()));
        }
		if (receiptDTO.getDccMarkup() != null) {
            receipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_MARKUP, receiptDTO.getDccMarkup()));
        }

		// Keys are deserialized from each item's own key string, so the line item key reflects the
		// backend rather than a fixed constant.
		for (BackendReceiptLineItemDTO item : receiptDTO.getMerchantDetails()) {
            receipt.addMerchantDetail(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(item.getKey()), item));
        }
		for (BackendReceiptLineItemDTO item : receiptDTO.getClearingDetails()) {
            receipt.addClearingDetail(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(item.getKey()), item));
        }
		for (BackendReceiptLineItemDTO item : receiptDTO.getPaymentDetails()) {
            receipt.addPaymentDetail(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(item.getKey()), item));
        }

		if (receiptDTO.getReceiptFooters() != null) {
			// Footers use the same key handling as the detail lists.
			for (BackendReceiptLineItemDTO item : receiptDTO.getReceiptFooters()) {
            	receipt.addReceiptFooter(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(item.getKey()), item));
        	}
		}
        // Signature and tip line flags are copied as received.
        receipt.setSignatureLineRequired(receiptDTO.isSignatureLineRequired());
        receipt.setTipLineRequired(receiptDTO.isTipLineRequired());

        // The lines value is passed through unchanged.
        receipt.setLines(receiptDTO.getLines());

        return receipt;
    }

    /**
     * The DTO must be non-null. A null label or value becomes an empty string, so line items never
     * carry null text.
     */
    private ReceiptLineItem createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey key, BackendReceiptLineItemDTO backendReceiptLineItemDTO) {
        String label = backendReceiptLineItemDTO.getLabel() == null ? "" : backendReceiptLineItemDTO.getLabel();
        String value = backendReceiptLineItemDTO.getValue() == null ? "" : backendReceiptLineItemDTO.getValue();
        // The key may be whatever the key serializer returned, including for an unknown string.
        return new ReceiptLineItem(key, label, value);
    }

    /**
     * Without reader features, SDK log extraction is reported as unsupported.
     */
    public AdditionalAccessoryCapabilities createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(BackendTransactionResponseEmbeddedDTO responseEmbeddedDTO) {
        // Both the embedded DTO and its reader features must be present to read the log extraction
        // flag.
        if (responseEmbeddedDTO != null && responseEmbeddedDTO.getReaderFeatures() != null) {
            return new AdditionalAccessoryCapabilities(responseEmbeddedDTO.getReaderFeatures().getSdkLogExtraction());
        }
        return new AdditionalAccessoryCapabilities(false);
    }

	/**
	 * Mail and telephone orders map directly. Any other MOTO type gives null, which the caller
	 * passes on as is.
	 */
	private CardHolderPresenceType getCardHolderPresenceType(MotoType motoType) {
		// A null MOTO type would throw here; the caller checks for null first.
		switch (motoType) {
			case MAIL_ORDER: {
				return CardHolderPresenceType.MAIL_ORDER;
			}
			case TELEPHONE_ORDER: {
				return CardHolderPresenceType.TELEPHONE_ORDER;
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Same rule as capture: amount and currency are sent as a pair or omitted.
	 */
	public synchronized BackendIncrementalAuthorizationTransactionPayloadDTO createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(TransactionParameters transactionParameters) {
		// Uses the same pairing rule and ISO code conversion as capture and tip adjust.
		BackendIncrementalAuthorizationTransactionPayloadDTO backendIncrementalAuthorizationTransactionPayloadDTO = new BackendIncrementalAuthorizationTransactionPayloadDTO();
		if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
			backendIncrementalAuthorizationTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
			backendIncrementalAuthorizationTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency())
					.getIsoCode());
		}
		return backendIncrementalAuthorizationTransactionPayloadDTO;
	}
}
