/*
 * Converts between the backend transaction service's DTOs and the SDK's domain objects, in both
 * directions. On the way in, createTransactionFromBackendTransactionDTO is the hub. It builds a
 * DefaultTransaction and hands each optional section to a small builder: payment, refund, receipt,
 * DCC, surcharge, and the industry details read from flat metadata keys. The response and list
 * entry points then add session identifiers, receipts and lookup candidates on top. On the way
 * out, builders turn transactions, caller parameters, accessory data and profiler state into
 * request payloads, sharing the card-data and encrypted-data helpers. Most public methods are
 * synchronized on the helper instance, and the four mapper fields are created once and reused by
 * every call.
 */
package io.mpos.shared.processors.sydatra.services.response;

import com.pelvinex.utils.Base64;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.core.common.obfuscated.ComponentInformation;
import io.mpos.core.common.obfuscated.DefaultClearingDetails;
import io.mpos.core.common.obfuscated.DefaultReceipt;
import io.mpos.core.common.obfuscated.EncryptionInformation;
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
import io.mpos.shared.mapper.MapperExtensionsKt;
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
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccOptionsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccStatusDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendEbtDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendEncryptedDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendErrorDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionEncryptedDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionIccDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionReaderDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGiftCardDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationTransactionDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;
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
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSurchargeCardDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSurchargeDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSurchargeRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSurchargeStatusDTO;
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
import io.mpos.shared.processors.sydatra.services.response.dto.mappers.EbtMapper;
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
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.WhitelistAccessorySerializers;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage;
import io.mpos.shared.transactions.AvsDetails;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultAirlineDetails;
import io.mpos.shared.transactions.DefaultAncillaryDetails;
import io.mpos.shared.transactions.DefaultAutoRentalDetails;
import io.mpos.shared.transactions.DefaultAvsDetails;
import io.mpos.shared.transactions.DefaultBillingDetails;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultIncrementalAuthorizationDetails;
import io.mpos.shared.transactions.DefaultIncrementalAuthorizationTransaction;
import io.mpos.shared.transactions.DefaultInstallmentDetails;
import io.mpos.shared.transactions.DefaultLegDetails;
import io.mpos.shared.transactions.DefaultLodgingDetails;
import io.mpos.shared.transactions.DefaultMddDetails;
import io.mpos.shared.transactions.DefaultMerchantDetails;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultPromotionDetails;
import io.mpos.shared.transactions.DefaultReceiptDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultServiceDetails;
import io.mpos.shared.transactions.DefaultShippingDetails;
import io.mpos.shared.transactions.DefaultShopperDetails;
import io.mpos.shared.transactions.DefaultSurchargeDetails;
import io.mpos.shared.transactions.DefaultTaxDetails;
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
import io.mpos.transactions.CreditReasonIndicator;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.DocumentType;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.IncrementalAuthorizationTransaction;
import io.mpos.transactions.InstallmentDetails;
import io.mpos.transactions.LodgingDetails;
import io.mpos.transactions.MerchantDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.PurchaseType;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.RestrictedTicketIndicator;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.SpecialProgramCode;
import io.mpos.transactions.StopoverCode;
import io.mpos.transactions.SurchargeStatusDetails;
import io.mpos.transactions.TaxDetails;
import io.mpos.transactions.TicketUpdateIndicator;
import io.mpos.transactions.TimePeriod;
import io.mpos.transactions.TimeSegment;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no per-call state: each conversion builds fresh objects from its arguments. The only
 * fields are the shared INSTANCE, the log tag and four mapper helpers. Synchronized methods lock
 * on the instance they are called on, so all callers using INSTANCE pass through one monitor. Java
 * monitors are reentrant, so the nested synchronized calls between these methods, including the
 * recursive previous-transaction conversion, never block each other.
 */
public class DTOConversionHelper {

    /**
     * Shared instance for callers that do not build their own. The constructor stays public, so
     * other instances with their own mappers and their own monitor can exist alongside it.
     */
    public static final DTOConversionHelper INSTANCE = new DTOConversionHelper();
    /**
     * Log tag for the warnings written by tippingToMetrics and createPaymentDetailsSchemeString.
     */
    public static final String TAG = "ConversionHelper";

    /**
     * Gift-card mapper, used in both directions: it reads gift-card details from responses and
     * builds gift-card request data in createExecuteTransactionDTO.
     */
    private final GiftCardMapper giftCardMapper;
    /**
     * Builds the encrypted-data block for gift-card execute payloads and, through
     * createSredDataDTO, for void and finalize payloads.
     */
    private final EncryptedDataMapper encryptedDataMapper;
    /**
     * Turns the backend's AID constraints into priorities, and only when processing options carry
     * any.
     */
    private final AidConstraintsMapper aidConstraintsMapper;
    /**
     * Converts EBT details both ways: response details onto the transaction, and transaction data
     * into the execute payload when the payment is EBT.
     */
    private final EbtMapper ebtMapper;

    /**
     * Creates one instance of each mapper. They live as long as this helper and are shared by all
     * its conversions.
     */
    public DTOConversionHelper() {
        this.giftCardMapper = new GiftCardMapper();
        this.encryptedDataMapper = new EncryptedDataMapper();
        this.aidConstraintsMapper = new AidConstraintsMapper();
        this.ebtMapper = new EbtMapper();
    }

    /**
     * Overload without embedded data, so no receipts are attached. The session identifier and the
     * surcharge and DCC candidate handling still come from the response object itself.
     */
    public synchronized BaseTransaction createTransactionFromBackendTransactionResponseDataDTO(BackendTransactionResponseDataDTO transactionResponseDTO) {
        return createTransactionFromBackendTransactionResponseDataDTO(transactionResponseDTO, null);
    }

    /**
     * Response-level entry point, and the order of steps matters. The base transaction must exist
     * before the session identifier, receipts and candidates are applied. The surcharge and DCC
     * updates only act on details that createTransactionFromBackendTransactionDTO already built
     * from the nested transaction DTO. The cast holds because that builder always constructs a
     * DefaultTransaction.
     */
    public synchronized BaseTransaction createTransactionFromBackendTransactionResponseDataDTO(BackendTransactionResponseDataDTO transactionResponseDTO, BackendTransactionResponseEmbeddedDTO transactionEmbeddedDTO) {
        DefaultTransaction defaultTransaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(transactionResponseDTO.getTransaction());
        defaultTransaction.setSessionIdentifier(transactionResponseDTO.getIdentifier());
        updateTransactionReceipts(defaultTransaction, transactionEmbeddedDTO);
        updateSurchargeDetails(defaultTransaction, transactionResponseDTO.getProcessingOptions());
        updateDccDetails(defaultTransaction, transactionResponseDTO.getDccOptions());
        return defaultTransaction;
    }

    /**
     * Records whether surcharge is offered in this session. Nothing happens if the transaction
     * carried no surcharge details. Otherwise the details are always reset, with true only when at
     * least one feature string deserializes to SURCHARGE. Missing options or a missing feature
     * list therefore reset with false, rather than leaving the earlier state in place.
     */
    private void updateSurchargeDetails(DefaultTransaction defaultTransaction, BackendProcessingOptionsDTO processingOptions) {
        DefaultSurchargeDetails defaultSurchargeDetails = defaultTransaction.getDefaultSurchargeDetails();

        if (defaultSurchargeDetails == null) {
            return;
        }

        boolean isSurcharge = false;

        if (processingOptions != null
                && processingOptions.getFeatures() != null) {
            // Each raw feature goes through the same feature serializer that
            // createProcessingOptionsFromProcessingOptionsDTO uses. A string it does not recognise
            // cannot equal SURCHARGE, so it never sets the flag. Example: a list with two unknown
            // strings and one that maps to SURCHARGE gives true, and an empty list gives false.
            isSurcharge = processingOptions.getFeatures()
                    .stream()
                    .map(raw -> ProcessingOptionsSerializers.getFeatureSerializer()
                            .deserialize(raw))
                    .anyMatch(deserializedFeature -> deserializedFeature == ProcessingOptions.Feature.SURCHARGE);
        }

        defaultSurchargeDetails.resetWithCandidates(isSurcharge);
    }

    /**
     * Unlike the surcharge path, this returns before touching anything when the response has no
     * DCC options. Existing DCC details then keep their state and get no reset at all.
     */
    private void updateDccDetails(DefaultTransaction defaultTransaction, BackendDccOptionsDTO dccOptions) {
        if (dccOptions == null) {
            return;
        }

        DefaultDccDetails dccDetails = (DefaultDccDetails) defaultTransaction.getDccDetails();

        if (dccDetails == null) {
            return;
        }

        // The supported scheme strings become PaymentDetailsScheme values through the Kotlin
        // mapper extension. They are handed to the DCC details as the candidate set that a later
        // lookup can use.
        dccDetails.resetWithCandidates(MapperExtensionsKt.toPaymentDetailsScheme(dccOptions.getSupportedSchemes()));
    }

    /**
     * Builds a DefaultTransaction from one backend transaction. Each section is filled only when
     * its DTO is present, so absent sections keep the constructor's defaults. A nested previous
     * transaction is converted by calling this method recursively, which re-enters the same
     * monitor. Payment details must be set before the AVS step, because that step wraps whatever
     * getPaymentDetails returns at that moment.
     */
    public synchronized BaseTransaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO transactionDTO) {
        BigDecimal amount = transactionDTO.getAmount();
        // Amount, currency and type go to the constructor. Later setters can still change the
        // type, as the incremental-authorization check near the end does.
        Currency currency = CurrencySerializer.getInstance().deserialize(transactionDTO.getCurrency());
        TransactionType type = TransactionTypeSerializer.getInstance().deserialize(transactionDTO.getType());
        DefaultTransaction transaction = new DefaultTransaction(amount, currency, type);
        transaction.setIdentifier(transactionDTO.getIdentifier());
        transaction.setCustomIdentifier(transactionDTO.getCustomIdentifier());
        transaction.setSubject(transactionDTO.getSubject());
        transaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(transactionDTO.getStatus()));
        // Every conversion starts the local processing state at IDLE, whatever backend status was
        // set just above.
        transaction.setState(TransactionState.IDLE);
        transaction.setReferencedTransactionIdentifier(transactionDTO.getReferencedTransactionIdentifier());
        transaction.setGroupIdentifier(transactionDTO.getGroupIdentifier());
        // getCreated must be non-null here, because its time is read without a check. The
        // timestamp is stored as epoch milliseconds.
        transaction.setCreatedTimestamp(transactionDTO.getCreated().getTime());

        // The zone is taken from the zoned ISO-8601 creation string. If extraction yields nothing,
        // the transaction keeps whatever created time zone it already had.
        TimeZone timeZone = TimeHelper.extractTimeZoneFromIso8601String(transactionDTO.getCreatedTimeZoned());
        if (timeZone != null) {
            transaction.setCreatedTimeZone(timeZone);
        }

        // A missing or unmapped workflow string falls back to UNKNOWN, so a workflow is always
        // set. createPaymentDetailsFromDTO further down receives this value, which is why it is
        // settled first.
        TransactionWorkflowType workflowType = MapperExtensionsKt.toTransactionWorkflowType(transactionDTO.getWorkflow());
        if (workflowType != null) {
            transaction.setWorkflow(workflowType);
        } else {
            transaction.setWorkflow(TransactionWorkflowType.UNKNOWN);
        }

        // A missing or unrecognised internal type is stored as UNKNOWN rather than null. The
        // auto-capture rule on the next lines compares against this stored value.
        TransactionType internalType = TransactionTypeSerializer.getInstance().deserialize(transactionDTO.getInternalTypeOverride());
        if (internalType != null) {
            transaction.setInternalTypeOverride(internalType);
        } else {
            transaction.setInternalTypeOverride(TransactionType.UNKNOWN);
        }
        // Auto-capture is worked out here, not read from the DTO: only an internal override of
        // PREAUTHORIZE turns it off. Example: an override of PREAUTHORIZE gives false, while an
        // absent override becomes UNKNOWN and gives true. The captured flag on the next line is a
        // separate value taken straight from the backend.
        transaction.setAutoCapture(transaction.getInternalTypeOverride() != TransactionType.PREAUTHORIZE);
        transaction.setCaptured(transactionDTO.getCaptured());

        BackendTransactionDetailsDTO transactionDetailsDTO = transactionDTO.getDetails();
        if (transactionDetailsDTO != null) {
            // Tip, cashback, metadata and tip-adjust status are converted first. The metadata map
            // passed here is the same one the extractors below read and trim.
            transaction.setDetails(createTransactionDetailsFromDTO(transactionDetailsDTO));

            // A null metadata map becomes an empty one, and the empty map takes the branch that
            // clears every industry section.
            Map<String, String> metadata = (transactionDetailsDTO.getMetadata() != null) ?
                                           transactionDetailsDTO.getMetadata() :
                                           new HashMap<>();
            // Each extractor reads only its own key prefix. When it builds a non-empty object it
            // removes the keys it used from this map. The leg[n] and service[n] keys are removed
            // even when no object results. Because this is the DTO's own map when one was
            // supplied, every holder of that map sees the removals. The prefixes do not overlap,
            // so the call order does not change what any extractor finds.
            if (metadata != null && !metadata.isEmpty()) {
                transaction.setMerchantDetails(extractMerchantDetails(metadata));
                transaction.setInstallmentDetails(extractInstallmentDetails(metadata));
                transaction.setTaxDetails(extractTaxDetails(metadata));
                transaction.setLodgingDetails(extractLodgingDetails(metadata));
                transaction.setAirlineDetails(extractAirlineDetails(metadata));
                transaction.setAncillaryDetails(extractAncillaryDetails(metadata));
                transaction.setAutoRentalDetails(extractAutoRentalDetails(metadata));
                transaction.setBillingDetails(extractBillingDetails(metadata));
                transaction.setShippingDetails(extractShippingDetails(metadata));
                transaction.setMddDetails(extractMddDetails(metadata));
            } else {
                // With no metadata, every industry section is set to null explicitly, so none
                // keeps a value from anywhere else.
                transaction.setMerchantDetails(null);
                transaction.setInstallmentDetails(null);
                transaction.setTaxDetails(null);
                transaction.setLodgingDetails(null);
                transaction.setAirlineDetails(null);
                transaction.setAncillaryDetails(null);
                transaction.setAutoRentalDetails(null);
                transaction.setBillingDetails(null);
                transaction.setShippingDetails(null);
                transaction.setMddDetails(null);
            }
        }

        // Payment details need the workflow chosen above, which goes to the payment details
        // factory along with scheme, source and verification.
        BackendPaymentDetailsDTO paymentDetailsDTO = transactionDTO.getPaymentDetails();
        if (paymentDetailsDTO != null) {
            // Must run before the AVS step further down, which wraps the payment details stored
            // here.
            PaymentDetails paymentDetails = createPaymentDetailsFromDTO(paymentDetailsDTO, transaction.getWorkflow());
            transaction.setPaymentDetails(paymentDetails);
        }
        BackendProcessingDetailsDTO processingDetailsDTO = transactionDTO.getProcessingDetails();
        if (processingDetailsDTO != null) {
            transaction.setProcessingDetails(createProcessingDetailsFromDTO(processingDetailsDTO));
        }

        // Receipt details are built only when the EMV block and its application ID are both
        // present. createReceiptDetailsFromDTO reads the EMV block directly, so this check is its
        // guard.
        BackendReceiptDetailsDTO receiptDetailsDTO = transactionDTO.getReceiptDetails();

        if ((receiptDetailsDTO != null)
                && (receiptDetailsDTO.getEmv() != null)
                && (receiptDetailsDTO.getEmv().getApplicationID() != null)) {

            transaction.setReceiptDetails(createReceiptDetailsFromDTO(receiptDetailsDTO));
        }

        BackendRefundDetailsDTO refundDetailsDTO = transactionDTO.getRefundDetails();
        if (refundDetailsDTO != null) {
            transaction.setRefundDetails(createRefundDetailsFromDTO(refundDetailsDTO));
        }

        BackendIncrementalAuthorizationDetailsDTO incrementalAuthorizationDetailsDTO = transactionDTO.getIncrementalAuthorizationDetails();
        if (incrementalAuthorizationDetailsDTO != null) {
            transaction.setIncrementalAuthorizationDetails(createIncrementalAuthorizationDetailsFromDTO(incrementalAuthorizationDetailsDTO));
        }

        BackendClearingDetailsDTO clearingDetailsDTO = transactionDTO.getClearingDetails();
        if (clearingDetailsDTO != null) {
            transaction.setClearingDetails(createClearingDetailsFromDTO(clearingDetailsDTO));
        }

        BackendStatusDetailsDTO statusDetailsDTO = transactionDTO.getStatusDetails();
        // Status details need a description; a code alone does not create them. The refund and
        // increment converters apply the same rule.
        if ((statusDetailsDTO != null) && (statusDetailsDTO.getDescription() != null)) {
            transaction.setStatusDetails(createTransactionStatusDetailsFromDTO(statusDetailsDTO));
        }

        BackendCardDetailsDTO cardDetailsDTO = transactionDTO.getCardDetails();
        if (cardDetailsDTO != null) {
            transaction.setCardDetails(createCardDetailsFromDTO(cardDetailsDTO));
        }

        BackendShopperDetailsDTO shopperDetailsDTO = transactionDTO.getShopperDetails();
        if (shopperDetailsDTO != null) {
            transaction.setShopperDetails(createShopperDetailsFromDTO(shopperDetailsDTO));
        }

        // Recursion: a chain of previous transactions is converted link by link until one has no
        // predecessor. A missing predecessor is set to null explicitly.
        BackendTransactionDTO previousTransactionDto = transactionDTO.getPreviousTransaction();
        if (previousTransactionDto != null) {
            DefaultTransaction previousTransaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(previousTransactionDto);
            transaction.setPreviousTransaction(previousTransaction);
        } else {
            transaction.setPreviousTransaction(null);
        }

        BackendDccDTO backendDccDTO = transactionDTO.getDccDetails();
        if (backendDccDTO != null) {
            transaction.setDccDetails(createDccDetails(backendDccDTO));
        }

        BackendSurchargeDTO backendSurchargeDTO = transactionDTO.getSurchargeDetails();
        if (backendSurchargeDTO != null) {
            transaction.setSurchargeDetails(createSurchargeDetails(backendSurchargeDTO));
        }

        BackendTransactionVerificationResultsDTO verificationResults = transactionDTO.getVerificationResults();
        if (verificationResults != null) {
            transaction.setVerificationResults(createVerificationResultDetails(verificationResults));
        }

        // AVS street and postcode are not set on the transaction itself. They go through a
        // manual-input wrapper around the payment details set earlier in this method.
        BackendAvsDetailsDTO avsDetailsDTO = transactionDTO.getAvsDetails();
        if (avsDetailsDTO != null) {
            PaymentDetailsManualInputWrapper paymentDetailsWrapper = new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            paymentDetailsWrapper.setAvsDetails(createAvsDetailsFromDTO(avsDetailsDTO));
        }

        BackendGiftCardDetailsDTO giftCardDetailsDTO = transactionDTO.getGiftCardDetails();
        if (giftCardDetailsDTO != null) {
            transaction.setGiftCardDetails(giftCardMapper.createGiftCardDetails(giftCardDetailsDTO));
        }

        BackendEbtDetailsDTO ebtDetailsDTO = transactionDTO.getEbtDetails();
        if (ebtDetailsDTO != null) {
            transaction.setEbtDetails(ebtMapper.createEbtDetails(ebtDetailsDTO));
        }

        // Type details can change the type. When the code deserializes to
        // INCREMENTAL_AUTHORIZATION, the type passed to the constructor is replaced. This runs
        // after all sections are built, so none of the builders above sees the new type.
        if (transactionDTO.getTypeDetails() != null &&
                transactionDTO.getTypeDetails().getCode() != null
                && TransactionTypeDetailsCodeSerializer.getInstance().deserialize(transactionDTO.getTypeDetails().getCode()) == TransactionTypeDetailsCode.INCREMENTAL_AUTHORIZATION) {
            transaction.setType(TransactionType.INCREMENTAL_AUTHORIZATION);
        }

        // Only the reader's serial number is kept. The other three accessory-detail constructor
        // arguments are null.
        if (transactionDTO.getReader() != null && transactionDTO.getReader().getDetails() != null) {

            String serialNumber = transactionDTO.getReader().getDetails().getSerialNo();
            DefaultAccessoryDetails defaultAccessoryDetails = new DefaultAccessoryDetails(serialNumber, null, null, null);
            transaction.setAccessoryDetails(defaultAccessoryDetails);
        }
        return transaction;
    }

    /**
     * Extracts merchant-related details from the provided metadata map.
     * This method retrieves the "salesOrganizationId", "subMerchantId", and "merchantDescriptor" values from the metadata.
     * If all of these fields are null or empty, it returns null; otherwise, it returns a populated {@link MerchantDetails} object.
     *
     * @param metadata A map containing transaction metadata, with keys for merchant details.
     * @return A {@link MerchantDetails} object containing the merchant details, or null if no details are present.
     */
    private MerchantDetails extractMerchantDetails(Map<String, String> metadata) {
        DefaultMerchantDetails merchantDetails = new DefaultMerchantDetails();

        String salesOrganizationId = metadata.get("salesOrganizationId");
        if (salesOrganizationId != null) {
            merchantDetails.setSalesOrganizationId(salesOrganizationId);
        }

        String subMerchantId = metadata.get("subMerchantId");
        if (subMerchantId != null) {
            merchantDetails.setSubMerchantId(subMerchantId);
        }

        String merchantDescriptor = metadata.get("merchantDescriptor");
        if (merchantDescriptor != null) {
            merchantDetails.setDescriptorName(merchantDescriptor);
        }

        // The emptiness test belongs to DefaultMerchantDetails. Returning null stops callers from
        // attaching a blank object.
        if (merchantDetails.isMerchantDetailsEmpty()) {
            merchantDetails = null;
        }

        return merchantDetails;
    }

    /**
     * Extracts installment-related details from the provided metadata map.
     * This method retrieves various installment parameters such as the plan type, total count, interest indicator,
     * and government plan status. If the retrieved values are invalid (e.g., missing or unparsable), the corresponding fields are not set.
     * If all the installment fields are empty, it returns null; otherwise, it returns a populated {@link InstallmentDetails} object.
     *
     * @param metadata A map containing transaction metadata, with keys for installment details.
     * @return A {@link InstallmentDetails} object containing the installment details, or null if no details are present.
     */
    private InstallmentDetails extractInstallmentDetails(Map<String, String> metadata) {
        DefaultInstallmentDetails installmentDetails = new DefaultInstallmentDetails();

        // The plan type is set even when the key is absent. The parsed fields below are set only
        // when parsing succeeds.
        installmentDetails.setPlanType(metadata.get("installmentPlanType"));

        // safeParseInt turns a missing key or non-numeric text into null. A value like twelve, or
        // one with a stray space, leaves the count unset.
        Integer installmentTotalCount = safeParseInt(metadata.get("installmentTotalCount"));
        if (installmentTotalCount != null) {
            installmentDetails.setNumberOfInstallments(installmentTotalCount);
        }

        // Only a missing or empty value counts as absent. Any other text goes through
        // Boolean.parseBoolean, so yes becomes false rather than unset.
        Boolean installmentInterestIndicator = safeParseBoolean(metadata.get("installmentInterestIndicator"));
        if (installmentInterestIndicator != null) {
            installmentDetails.setIncludesInterest(installmentInterestIndicator);
        }

        Boolean installmentGovernmentPlan = safeParseBoolean(metadata.get("installmentGovernmentPlan"));
        if (installmentGovernmentPlan != null) {
            installmentDetails.setGovernmentPlan(installmentGovernmentPlan);
        }

        if (installmentDetails.isInstallmentDetailsEmpty()) {
            installmentDetails = null;
        }
        return installmentDetails;
    }

    /**
     * Extracts tax-related details from the provided metadata map.
     * This method retrieves tax-related parameters such as the merchant tax ID, sales slip number, tax amount,
     * local tax amount, and national tax amount. If the retrieved values are invalid (e.g., missing or unparsable),
     * the corresponding fields are not set. If all tax details are empty, it returns null;
     * otherwise, it returns a populated {@link TaxDetails} object.
     *
     * @param metadata A map containing transaction metadata, with keys for tax details.
     * @return A {@link TaxDetails} object containing the tax details, or null if no details are present.
     */
    private TaxDetails extractTaxDetails(Map<String, String> metadata) {
        DefaultTaxDetails taxDetails = new DefaultTaxDetails();

        // The merchant tax ID is set even when absent, so a null value is stored as-is.
        taxDetails.setMerchantTaxId(metadata.get("merchantTaxId"));

        Integer salesSlipNumber = safeParseInt(metadata.get("salesSlipNumber"));
        if (salesSlipNumber != null) {
            taxDetails.setSalesSlipNumber(salesSlipNumber);
        }

        // Amounts are parsed as BigDecimal from the exact text, so 12.50 keeps scale 2. A value
        // written with a comma, such as 12,50, fails to parse and is skipped.
        BigDecimal taxAmount = safeParseBigDecimal(metadata.get("taxAmount"));
        if (taxAmount != null) {
            taxDetails.setIncludedTaxAmount(taxAmount);
        }

        BigDecimal localTaxAmount = safeParseBigDecimal(metadata.get("localTaxAmount"));
        if (localTaxAmount != null) {
            taxDetails.setIncludedLocalTaxAmount(localTaxAmount);
        }

        BigDecimal nationalTaxAmount = safeParseBigDecimal(metadata.get("nationalTaxAmount"));
        if (nationalTaxAmount != null) {
            taxDetails.setIncludedNationalTaxAmount(nationalTaxAmount);
        }

        // A result with nothing set becomes null, so callers never attach an empty tax object.
        if (taxDetails.isTaxDetailsEmpty()) {
            taxDetails = null;
        }

        return taxDetails;
    }

    /**
     * Lodging details need a non-zero integer under lodging.duration. A missing, zero or
     * unparsable value returns null before any other lodging key is read. Every other field is
     * copied or parsed without checks, and unparsable numbers are stored as null. The lodging keys
     * leave the map only when a non-empty object is returned.
     */
    private LodgingDetails extractLodgingDetails(Map<String, String> metadata) {
        Integer rentalDays = safeParseInt(metadata.get("lodging.duration"));
        // Example: 3 builds details for a three-day stay, while 0, an empty string or three all
        // return null.
        if (rentalDays == null || rentalDays == 0) {
            return null;
        }
        DefaultLodgingDetails lodgingDetails = new DefaultLodgingDetails(rentalDays);

        lodgingDetails.setCheckInDate(metadata.get("lodging.checkInDate"));
        lodgingDetails.setCheckOutDate(metadata.get("lodging.checkOutDate"));
        lodgingDetails.setDailyRoomRate1(safeParseBigDecimal(metadata.get("lodging.dailyRoomRate1")));
        lodgingDetails.setDailyRoomRate2(safeParseBigDecimal(metadata.get("lodging.dailyRoomRate2")));
        lodgingDetails.setDailyRoomRate3(safeParseBigDecimal(metadata.get("lodging.dailyRoomRate3")));
        lodgingDetails.setRoomNights1(safeParseInt(metadata.get("lodging.roomNights1")));
        lodgingDetails.setRoomNights2(safeParseInt(metadata.get("lodging.roomNights2")));
        lodgingDetails.setRoomNights3(safeParseInt(metadata.get("lodging.roomNights3")));
        lodgingDetails.setGuestSmokingPreference(metadata.get("lodging.guestSmokingPreference"));
        lodgingDetails.setNumberOfRoomsBooked(safeParseInt(metadata.get("lodging.numberOfRoomsBooked")));
        lodgingDetails.setNumberOfGuests(safeParseInt(metadata.get("lodging.numberOfGuests")));
        lodgingDetails.setRoomBedType(metadata.get("lodging.roomBedType"));
        lodgingDetails.setRoomTaxElements(metadata.get("lodging.roomTaxElements"));
        lodgingDetails.setRoomRateType(metadata.get("lodging.roomRateType"));
        lodgingDetails.setGuestName(metadata.get("lodging.guestName"));
        lodgingDetails.setCustomerServicePhoneNumber(metadata.get("lodging.customerServicePhoneNumber"));
        lodgingDetails.setCorporateClientCode(metadata.get("lodging.corporateClientCode"));
        lodgingDetails.setPromotionalCode(metadata.get("lodging.promotionalCode"));
        lodgingDetails.setAdditionalCoupon(metadata.get("lodging.additionalCoupon"));
        lodgingDetails.setRoomLocation(metadata.get("lodging.roomLocation"));
        lodgingDetails.setSpecialProgramCode(metadata.get("lodging.specialProgramCode"));
        lodgingDetails.setTax(safeParseBigDecimal(metadata.get("lodging.tax")));
        lodgingDetails.setPrepaidCost(safeParseBigDecimal(metadata.get("lodging.prepaidCost")));
        lodgingDetails.setFoodAndBeverageCost(safeParseBigDecimal(metadata.get("lodging.foodAndBeverageCost")));
        lodgingDetails.setRoomTax(safeParseBigDecimal(metadata.get("lodging.roomTax")));
        lodgingDetails.setAdjustmentAmount(safeParseBigDecimal(metadata.get("lodging.adjustmentAmount")));
        lodgingDetails.setPhoneCost(safeParseBigDecimal(metadata.get("lodging.phoneCost")));
        lodgingDetails.setRestaurantCost(safeParseBigDecimal(metadata.get("lodging.restaurantCost")));
        lodgingDetails.setRoomServiceCost(safeParseBigDecimal(metadata.get("lodging.roomServiceCost")));
        lodgingDetails.setMiniBarCost(safeParseBigDecimal(metadata.get("lodging.miniBarCost")));
        lodgingDetails.setLaundryCost(safeParseBigDecimal(metadata.get("lodging.laundryCost")));
        lodgingDetails.setMiscellaneousCost(safeParseBigDecimal(metadata.get("lodging.miscellaneousCost")));
        lodgingDetails.setGiftShopCost(safeParseBigDecimal(metadata.get("lodging.giftShopCost")));
        lodgingDetails.setMovieCost(safeParseBigDecimal(metadata.get("lodging.movieCost")));
        lodgingDetails.setHealthClubCost(safeParseBigDecimal(metadata.get("lodging.healthClubCost")));
        lodgingDetails.setValetParkingCost(safeParseBigDecimal(metadata.get("lodging.valetParkingCost")));
        lodgingDetails.setCashDisbursementCost(safeParseBigDecimal(metadata.get("lodging.cashDisbursementCost")));
        lodgingDetails.setNonRoomCost(safeParseBigDecimal(metadata.get("lodging.nonRoomCost")));
        lodgingDetails.setBusinessCenterCost(safeParseBigDecimal(metadata.get("lodging.businessCenterCost")));
        lodgingDetails.setLoungeBarCost(safeParseBigDecimal(metadata.get("lodging.loungeBarCost")));
        lodgingDetails.setTransportationCost(safeParseBigDecimal(metadata.get("lodging.transportationCost")));
        lodgingDetails.setGratuityCost(safeParseBigDecimal(metadata.get("lodging.gratuityCost")));
        lodgingDetails.setConferenceRoomCost(safeParseBigDecimal(metadata.get("lodging.conferenceRoomCost")));
        lodgingDetails.setAudioVisualCost(safeParseBigDecimal(metadata.get("lodging.audioVisualCost")));
        lodgingDetails.setBanquetCost(safeParseBigDecimal(metadata.get("lodging.banquetCost")));
        lodgingDetails.setInternetAccessCost(safeParseBigDecimal(metadata.get("lodging.internetAccessCost")));
        lodgingDetails.setEarlyCheckOutCost(safeParseBigDecimal(metadata.get("lodging.earlyCheckOutCost")));
        lodgingDetails.setNonRoomTax(safeParseBigDecimal(metadata.get("lodging.nonRoomTax")));
        lodgingDetails.setTravelAgencyCode(metadata.get("lodging.travelAgencyCode"));
        lodgingDetails.setTravelAgencyName(metadata.get("lodging.travelAgencyName"));

        // An empty result returns before the removal below, so the lodging keys stay in the map.
        if (lodgingDetails.isLodgingDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("lodging."));

        return lodgingDetails;
    }

    /**
     * Builds airline details from airline.-prefixed keys plus the indexed leg[n].field keys. Dates
     * use fixed patterns, and enumerated fields go through the code mappers at the end of the
     * class. So unknown codes and badly formed dates become null instead of failing the
     * conversion.
     */
    private DefaultAirlineDetails extractAirlineDetails(Map<String, String> metadata) {
        DefaultAirlineDetails airlineDetails = new DefaultAirlineDetails();

        airlineDetails.setAgentCode(metadata.get("airline.agentCode"));
        airlineDetails.setAgentName(metadata.get("airline.agentName"));
        // Arrival date uses MMddyyyy, while ticket issue date below uses yyyyMMdd. Example:
        // 07042025 is a valid arrival date but not a valid issue date.
        airlineDetails.setArrivalDate(parseDateString(metadata.get("airline.arrivalDate"), "MMddyyyy"));
        airlineDetails.setCarrierName(metadata.get("airline.carrierName"));
        airlineDetails.setClearingCount(safeParseInt(metadata.get("airline.clearingCount")));
        airlineDetails.setClearingSequence(metadata.get("airline.clearingSequence"));
        airlineDetails.setCreditReasonIndicator(creditReasonIndicatorFromCode(metadata.get("airline.creditReasonIndicator")));
        airlineDetails.setCustomerCode(metadata.get("airline.customerCode"));
        airlineDetails.setDocumentType(documentTypeFromCode(metadata.get("airline.documentType")));
        airlineDetails.setElectronicTicket(safeParseBoolean(metadata.get("airline.electronicTicket")));
        airlineDetails.setExchangeTicketAmount(safeParseBigDecimal(metadata.get("airline.exchangeTicketAmount")));
        airlineDetails.setExchangeTicketFee(safeParseBigDecimal(metadata.get("airline.exchangeTicketFee")));
        airlineDetails.setFirstName(metadata.get("airline.firstName"));
        airlineDetails.setLastName(metadata.get("airline.lastName"));
        // The passenger count stays a raw string, unlike clearingCount above, which is parsed to
        // an integer.
        airlineDetails.setNumberOfPassengers(metadata.get("airline.numberOfPassengers"));
        airlineDetails.setPassengerName(metadata.get("airline.passengerName"));
        airlineDetails.setPlanNumber(metadata.get("airline.planNumber"));
        airlineDetails.setPurchaseType(purchaseTypeFromCode(metadata.get("airline.purchaseType")));
        airlineDetails.setReservationSystem(metadata.get("airline.reservationSystem"));
        airlineDetails.setRestrictedTicketIndicator(restrictedTicketIndicatorFromCode(metadata.get("airline.restrictedTicketIndicator")));
        airlineDetails.setTicketIssueDate(parseDateString(metadata.get("airline.ticketIssueDate"), "yyyyMMdd"));
        airlineDetails.setTicketIssuerAddress(metadata.get("airline.ticketIssuerAddress"));
        airlineDetails.setTicketIssuerCity(metadata.get("airline.ticketIssuerCity"));
        airlineDetails.setTicketIssuerCode(metadata.get("airline.ticketIssuerCode"));
        airlineDetails.setTicketNumber(metadata.get("airline.ticketNumber"));
        airlineDetails.setTicketRestrictionText(metadata.get("airline.ticketRestrictionText"));
        airlineDetails.setTicketUpdateIndicator(ticketUpdateIndicatorFromCode(metadata.get("airline.ticketUpdateIndicator")));
        // The total clearing amount is also kept as text, while totalFee on the next line is
        // parsed to BigDecimal.
        airlineDetails.setTotalClearingAmount(metadata.get("airline.totalClearingAmount"));
        airlineDetails.setTotalFee(safeParseBigDecimal(metadata.get("airline.totalFee")));

        // Handle legDetails list
        List<DefaultLegDetails> legDetailsList = extractLegDetailsList(metadata);
        // Legs are attached only when at least one leg key was found. Either way, the leg keys
        // have already been removed from the map by this point.
        if (!legDetailsList.isEmpty()) {
            airlineDetails.setLegDetails(legDetailsList);
        }

        // An empty result returns before the airline keys are removed. The leg keys are gone
        // regardless.
        if (airlineDetails.isAirlineDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("airline."));

        return airlineDetails;
    }

    /**
     * Extract leg details from the metadata map.
     * @param metadata The metadata map.
     * @return A list of DefaultLegDetails objects.
     */
    private List<DefaultLegDetails> extractLegDetailsList(Map<String, String> metadata) {
        // The pattern must match the whole key, as in leg[2].fare: group 1 is the index and group
        // 2 the field name. Keys like leg[x].fare or airline.leg[1].fare are not leg entries and
        // stay in the map.
        Pattern pattern = Pattern.compile("^leg\\[(\\d+)\\]\\.(.+)$");
        // A TreeMap orders legs by numeric index, so leg[10] follows leg[2], and gaps close up.
        // Example: indexes 0, 3 and 7 give a list of three legs in that order.
        TreeMap<Integer, DefaultLegDetails> indexToLegDetails = new TreeMap<>();

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            Matcher matcher = pattern.matcher(entry.getKey());
            if (!matcher.matches()) {
                continue;
            }

            // The index has already matched digits only, but a very long index that does not fit
            // in an int makes parseInt throw NumberFormatException, and nothing here catches it.
            int index = Integer.parseInt(matcher.group(1));
            String field = matcher.group(2);

            // A leg object is created the first time an index appears, even if that key's field is
            // not recognised. So leg[5].unknown on its own still adds an empty leg to the result.
            DefaultLegDetails legDetails = indexToLegDetails.computeIfAbsent(index, k -> new DefaultLegDetails());

            // Unrecognised field names reach the default branch and are ignored. Their keys are
            // still removed below, because removal goes by pattern, not by field.
            switch (field) {
                case "arrivalTime" -> legDetails.setArrivalTime(entry.getValue());
                case "arrivalTimeSegment" -> legDetails.setArrivalTimeSegment(timeSegmentFromCode(entry.getValue()));
                case "carrierCode" -> legDetails.setCarrierCode(entry.getValue());
                case "class" -> legDetails.setLegClass(entry.getValue());
                case "conjunctionTicket" -> legDetails.setConjunctionTicket(entry.getValue());
                case "couponNumber" -> legDetails.setCouponNumber(entry.getValue());
                case "departureDate" -> legDetails.setDepartureDate(parseDateString(entry.getValue(), "yyyyMMdd"));
                case "departureTime" -> legDetails.setDepartureTime(entry.getValue());
                case "departureTimeSegment" -> legDetails.setDepartureTimeSegment(timeSegmentFromCode(entry.getValue()));
                case "destination" -> legDetails.setDestination(entry.getValue());
                case "endorsementsRestrictions" -> legDetails.setEndorsementsRestrictions(entry.getValue());
                case "exchangeTicket" -> legDetails.setExchangeTicket(entry.getValue());
                case "fare" -> legDetails.setFare(safeParseBigDecimal(entry.getValue()));
                case "fareBasis" -> legDetails.setFareBasis(entry.getValue());
                case "fee" -> legDetails.setFee(safeParseBigDecimal(entry.getValue()));
                case "flightNumber" -> legDetails.setFlightNumber(entry.getValue());
                case "originatingAirportCode" -> legDetails.setOriginatingAirportCode(entry.getValue());
                case "stopoverCode" -> legDetails.setStopoverCode(stopoverCodeFromCode(entry.getValue()));
                case "tax" -> legDetails.setTax(safeParseBigDecimal(entry.getValue()));
                default -> {
                    continue;
                }
            }
        }

        // All leg keys are removed whether or not airline details end up non-empty, so nothing
        // later sees them.
        metadata.entrySet().removeIf(entry -> pattern.matcher(entry.getKey()).matches());

        // The list copies the TreeMap values, so the order is ascending by index.
        return new ArrayList<>(indexToLegDetails.values());
    }

    /**
     * Builds ancillary details from ancillary.-prefixed keys plus indexed service entries. The
     * credit reason uses the same code mapper as airline details.
     */
    private DefaultAncillaryDetails extractAncillaryDetails(Map<String, String> metadata) {
        DefaultAncillaryDetails ancillaryDetails = new DefaultAncillaryDetails();

        ancillaryDetails.setConnectedTicketNumber(metadata.get("ancillary.connectedTicketNumber"));
        ancillaryDetails.setCreditReasonIndicator(creditReasonIndicatorFromCode(metadata.get("ancillary.creditReasonIndicator")));
        ancillaryDetails.setFeeDescription(metadata.get("ancillary.feeDescription"));
        ancillaryDetails.setPassengerName(metadata.get("ancillary.passengerName"));
        ancillaryDetails.setTicketNumber(metadata.get("ancillary.ticketNumber"));

        // Handle serviceList
        List<DefaultServiceDetails> serviceList = extractServiceDetailsList(metadata);
        // Services are attached only when at least one service key was found. Those keys have
        // already left the map.
        if (!serviceList.isEmpty()) {
            ancillaryDetails.setService(serviceList);
        }

        // An empty result returns before the ancillary keys are removed.
        if (ancillaryDetails.isAncillaryDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("ancillary."));

        return ancillaryDetails;
    }

    /**
     * Extracts service details from the metadata map.
     * @param metadata The metadata map.
     * @return A list of DefaultServiceDetails objects.
     */
    private List<DefaultServiceDetails> extractServiceDetailsList(Map<String, String> metadata) {
        // Same scheme as the leg parser: service[n].field keys, grouped by numeric index in
        // ascending order, with the whole key required to match.
        Pattern pattern = Pattern.compile("^service\\[(\\d+)\\]\\.(.+)$");
        TreeMap<Integer, DefaultServiceDetails> indexToServiceDetails = new TreeMap<>();

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            Matcher matcher = pattern.matcher(entry.getKey());
            if (!matcher.matches()) {
                continue;
            }

            int index = Integer.parseInt(matcher.group(1));
            String field = matcher.group(2);

            // As with legs, an index gets an object the first time it appears, even if its field
            // is unknown.
            DefaultServiceDetails serviceDetails = indexToServiceDetails.computeIfAbsent(index, k -> new DefaultServiceDetails());

            switch (field) {
                case "categoryCode" -> serviceDetails.setCategoryCode(entry.getValue());
                case "subcategoryCode" -> serviceDetails.setSubcategoryCode(entry.getValue());
                case "feeAmount" -> serviceDetails.setFeeAmount(safeParseBigDecimal(entry.getValue()));
                case "feeCode" -> serviceDetails.setFeeCode(entry.getValue());
                default -> {
                    continue;
                }
            }
        }

        // Service keys are removed before the caller decides whether the ancillary details are
        // empty, so they are gone in both outcomes.
        metadata.entrySet().removeIf(entry -> pattern.matcher(entry.getKey()).matches());

        return new ArrayList<>(indexToServiceDetails.values());
    }

    /**
     * Auto-rental details need a non-blank autoRental.duration, which is kept as a raw string. A
     * value of only spaces counts as blank and returns null.
     */
    private DefaultAutoRentalDetails extractAutoRentalDetails(Map<String, String> metadata) {
        String duration = metadata.get("autoRental.duration");
        // isBlank treats whitespace-only text as missing, so a duration of three spaces returns
        // null without reading further keys.
        if (duration == null || duration.isBlank()) {
            return null;
        }

        DefaultAutoRentalDetails autoRentalDetails = new DefaultAutoRentalDetails(duration);

        autoRentalDetails.setPickUpState(metadata.get("autoRental.pickUpState"));
        // Pick-up time is parsed as HHmmss, so 143000 parses and 14:30 gives null. The return date
        // below uses MMddyyyy.
        autoRentalDetails.setPickUpTime(parseDateString(metadata.get("autoRental.pickUpTime"), "HHmmss"));
        autoRentalDetails.setProgramCode(metadata.get("autoRental.programCode"));
        autoRentalDetails.setRatePerMile(safeParseBigDecimal(metadata.get("autoRental.ratePerMile")));
        autoRentalDetails.setRegularMileageCost(safeParseBigDecimal(metadata.get("autoRental.regularMileageCost")));
        autoRentalDetails.setRentalAddress(metadata.get("autoRental.rentalAddress"));
        autoRentalDetails.setRentalLocationID(metadata.get("autoRental.rentalLocationID"));
        autoRentalDetails.setRenterName(metadata.get("autoRental.renterName"));
        autoRentalDetails.setReturnCity(metadata.get("autoRental.returnCity"));
        autoRentalDetails.setReturnCountry(metadata.get("autoRental.returnCountry"));
        autoRentalDetails.setReturnDate(parseDateString(metadata.get("autoRental.returnDate"), "MMddyyyy"));
        autoRentalDetails.setReturnLocation(metadata.get("autoRental.returnLocation"));
        autoRentalDetails.setReturnLocationID(metadata.get("autoRental.returnLocationID"));
        autoRentalDetails.setReturnState(metadata.get("autoRental.returnState"));
        autoRentalDetails.setSpecialProgramCode(specialProgramCodeFromCode(metadata.get("autoRental.specialProgramCode")));
        autoRentalDetails.setTaxAmount(safeParseBigDecimal(metadata.get("autoRental.taxAmount")));
        autoRentalDetails.setTaxIndicator(safeParseBoolean(metadata.get("autoRental.taxIndicator")));
        autoRentalDetails.setTaxRate(safeParseBigDecimal(metadata.get("autoRental.taxRate")));
        autoRentalDetails.setTaxStatusIndicator(metadata.get("autoRental.taxStatusIndicator"));
        autoRentalDetails.setTaxSummary(metadata.get("autoRental.taxSummary"));
        autoRentalDetails.setTaxType(metadata.get("autoRental.taxType"));
        autoRentalDetails.setTimePeriod(timePeriodFromCode(metadata.get("autoRental.timePeriod")));
        autoRentalDetails.setTowingCharge(safeParseBigDecimal(metadata.get("autoRental.towingCharge")));
        autoRentalDetails.setVehicleIdentificationNumber(metadata.get("autoRental.vehicleIdentificationNumber"));
        autoRentalDetails.setVehicleInsuranceIndicator(safeParseBoolean(metadata.get("autoRental.vehicleInsuranceIndicator")));
        autoRentalDetails.setVehicleMake(metadata.get("autoRental.vehicleMake"));
        autoRentalDetails.setVehicleModel(metadata.get("autoRental.vehicleModel"));
        autoRentalDetails.setWeeklyRentalRate(safeParseBigDecimal(metadata.get("autoRental.weeklyRentalRate")));

        // Handle promotion details
        String promoCode = metadata.get("promotion.code");
        String promoAdditionalCode = metadata.get("promotion.additionalCode");
        // Promotion keys have their own promotion. prefix but belong to auto-rental details. A
        // promotion object is created when either code is present, and its keys are removed
        // together with the autoRental. keys.
        if (promoCode != null || promoAdditionalCode != null) {
            DefaultPromotionDetails promotion = new DefaultPromotionDetails();
            promotion.setCode(promoCode);
            promotion.setAdditionalCode(promoAdditionalCode);
            autoRentalDetails.setPromotion(promotion);
        }

        // Only a non-empty result removes the autoRental. and promotion. keys. Otherwise they stay
        // in the map.
        if (autoRentalDetails.isAutoRentalDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("autoRental.") || entry.getKey().startsWith("promotion."));

        return autoRentalDetails;
    }

    /**
     * Copies billTo. keys as plain strings, with no parsing. It returns null when the emptiness
     * check finds nothing set.
     */
    private DefaultBillingDetails extractBillingDetails(Map<String, String> metadata) {
        DefaultBillingDetails billingDetails = new DefaultBillingDetails();

        billingDetails.setCity(metadata.get("billTo.city"));
        billingDetails.setComments(metadata.get("billTo.comments"));
        billingDetails.setCompany(metadata.get("billTo.company"));
        billingDetails.setCompanyTaxID(metadata.get("billTo.companyTaxID"));
        billingDetails.setCountry(metadata.get("billTo.country"));
        billingDetails.setCustomerID(metadata.get("billTo.customerID"));
        billingDetails.setEmail(metadata.get("billTo.email"));
        billingDetails.setFirstName(metadata.get("billTo.firstName"));
        billingDetails.setHostname(metadata.get("billTo.hostname"));
        billingDetails.setIpAddress(metadata.get("billTo.ipAddress"));
        billingDetails.setLastName(metadata.get("billTo.lastName"));
        billingDetails.setMiddleName(metadata.get("billTo.middleName"));
        billingDetails.setPersonalID(metadata.get("billTo.personalID"));
        billingDetails.setPhoneNumber(metadata.get("billTo.phoneNumber"));
        billingDetails.setPostalCode(metadata.get("billTo.postalCode"));
        billingDetails.setState(metadata.get("billTo.state"));
        billingDetails.setStreet1(metadata.get("billTo.street1"));
        billingDetails.setTitle(metadata.get("billTo.title"));

        // Returning here leaves the billTo. keys in the map.
        if (billingDetails.isBillingDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("billTo."));

        return billingDetails;
    }

    /**
     * Copies shipTo. keys as plain strings. The same empty-means-null and remove-only-on-success
     * rules apply.
     */
    private DefaultShippingDetails extractShippingDetails(Map<String, String> metadata) {
        DefaultShippingDetails shippingDetails = new DefaultShippingDetails();

        shippingDetails.setCity(metadata.get("shipTo.city"));
        shippingDetails.setCompany(metadata.get("shipTo.company"));
        shippingDetails.setCountry(metadata.get("shipTo.country"));
        shippingDetails.setFirstName(metadata.get("shipTo.firstName"));
        shippingDetails.setLastName(metadata.get("shipTo.lastName"));
        shippingDetails.setPhoneNumber(metadata.get("shipTo.phoneNumber"));
        shippingDetails.setPostalCode(metadata.get("shipTo.postalCode"));
        shippingDetails.setState(metadata.get("shipTo.state"));
        shippingDetails.setStreet1(metadata.get("shipTo.street1"));

        // Returning here leaves the shipTo. keys in place.
        if (shippingDetails.isShippingDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("shipTo."));

        return shippingDetails;
    }

    /**
     * Reads mdd.field1 to mdd.field20 by exact name. Removal goes by prefix, so a key such as
     * mdd.field21 is never read, yet it is still removed when the object is non-empty.
     */
    private DefaultMddDetails extractMddDetails(Map<String, String> metadata) {
        DefaultMddDetails mddDetails = new DefaultMddDetails();

        mddDetails.setField1(metadata.get("mdd.field1"));
        mddDetails.setField2(metadata.get("mdd.field2"));
        mddDetails.setField3(metadata.get("mdd.field3"));
        mddDetails.setField4(metadata.get("mdd.field4"));
        mddDetails.setField5(metadata.get("mdd.field5"));
        mddDetails.setField6(metadata.get("mdd.field6"));
        mddDetails.setField7(metadata.get("mdd.field7"));
        mddDetails.setField8(metadata.get("mdd.field8"));
        mddDetails.setField9(metadata.get("mdd.field9"));
        mddDetails.setField10(metadata.get("mdd.field10"));
        mddDetails.setField11(metadata.get("mdd.field11"));
        mddDetails.setField12(metadata.get("mdd.field12"));
        mddDetails.setField13(metadata.get("mdd.field13"));
        mddDetails.setField14(metadata.get("mdd.field14"));
        mddDetails.setField15(metadata.get("mdd.field15"));
        mddDetails.setField16(metadata.get("mdd.field16"));
        mddDetails.setField17(metadata.get("mdd.field17"));
        mddDetails.setField18(metadata.get("mdd.field18"));
        mddDetails.setField19(metadata.get("mdd.field19"));
        mddDetails.setField20(metadata.get("mdd.field20"));

        // An empty result keeps all mdd. keys in the map.
        if (mddDetails.isMddDetailsEmpty()) {
            return null;
        }

        // Clear processed metadata
        metadata.entrySet().removeIf(entry -> entry.getKey().startsWith("mdd."));

        return mddDetails;
    }

    // Safe parse methods
    private Integer safeParseInt(String value) {
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both give null. Spaces also fail (a value with a leading space gives null), and
        // 2147483648 gives null because it overflows int.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Only null and empty count as absent. Boolean.parseBoolean is true only for true in any
     * letter case, so TRUE gives true, while 1 or yes give false.
     */
    private Boolean safeParseBoolean(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * The BigDecimal string constructor throws NullPointerException for null, which is why that is
     * caught next to NumberFormatException; both give null. Scientific forms such as 1E+2 are
     * accepted.
     */
    private BigDecimal safeParseBigDecimal(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Populates a {@link CardDTO} instance with card data from the given {@link DefaultTransaction}.
     * <p>
     * This method sets the mode, the payment scheme and, if available, the reader data. Depending on the
     * payment source, the encrypted data and the masked account number are taken from the magstripe
     * information, the ICC information or, for manual entry, from the alternative payment method or MOTO card data.
     * </p>
     *
     * @param card        the {@link CardDTO} to populate.
     * @param transaction the {@link DefaultTransaction} containing payment details.
     */
    private void populateCardDataFromTransaction(final CardDTO card,
                                                 final DefaultTransaction transaction) {

        // Populate basic card fields.
        card.setMode(PaymentDetailsSourceSerializer.getInstance()
                .serialize(transaction.getPaymentDetails().getSource()));

        // Mode and scheme are written before any source check, so every card gets them. The scheme
        // goes through createPaymentDetailsSchemeString, which sends UNKNOWN for an unknown scheme
        // rather than leaving it out. The execute path uses getSchemeString instead.
        card.setPaymentScheme(createPaymentDetailsSchemeString(transaction.getPaymentDetails().getScheme()));

        // Set up reader data if available.
        if (transaction.getAccessoryDetails() != null) {
            // Reader data is built only when accessory details exist, because
            // createExecuteTransactionReaderDataDTO casts and reads them without a check.
            BackendExecuteTransactionReaderDataDTO readerDataDTO =
                    createExecuteTransactionReaderDataDTO(transaction.getAccessoryDetails());
            card.setReader(readerDataDTO);
        }

        // The source picks which wrapper supplies the SRED block and the masked account number.
        // Only DefaultPaymentDetails can be wrapped.
        if ((transaction.getPaymentDetails() != null)
                && (transaction.getPaymentDetails() instanceof DefaultPaymentDetails)) {

            final PaymentDetailsSource source = transaction.getPaymentDetails().getSource();

            // Contactless magstripe is grouped with ICC here, not with swiped magstripe, so its
            // data is read from ICC information.
            if (source == PaymentDetailsSource.MAGNETIC_STRIPE
                    || source == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK) {
                populateCardDataForMagstripeSource(card, transaction);
            } else if (source == PaymentDetailsSource.ICC
                    || source == PaymentDetailsSource.NFC_ICC
                    || source == PaymentDetailsSource.NFC_MAGSTRIPE) {
                populateCardDataForIccSource(card, transaction);
            } else if (source == PaymentDetailsSource.MANUAL) {
                final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                // For manual entry, an alternative payment method comes before MOTO. Manual
                // entries that are neither leave SRED and the account number unset.
                if (paymentDetails.isAlternativePaymentMethod()) {
                    populateCardDataForAlternativePaymentMethod(card, transaction);
                } else if (paymentDetails.isMoto()) {
                    populateCardDataForMotoSource(card, transaction);
                }
            }
        }
    }

    /**
     * Populates the additional card data for an alternative payment method.
     * <p>
     * In this scenario, an {@link PaymentDetailsAlternativePaymentMethodWrapper} is used to extract the
     * account number from the alternative payment method details.
     * </p>
     *
     * @param card        the {@link CardDTO} to update with alternative payment method data.
     * @param transaction the {@link DefaultTransaction} containing the payment details.
     */
    private void populateCardDataForAlternativePaymentMethod(final CardDTO card,
                                                             final DefaultTransaction transaction) {
        final PaymentDetailsAlternativePaymentMethodWrapper dataWrapper =
                new PaymentDetailsAlternativePaymentMethodWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());

        // Only the account number is copied. Alternative payment methods get no SRED block in a
        // lookup.
        final String maskedAccountNumber = dataWrapper.getAccountNumber();
        card.setMaskedAccountNumber(maskedAccountNumber);
    }

    /**
     * Populates the card data for a transaction that uses a MOTO (Mail Order/Telephone Order) source.
     * <p>
     * This method retrieves card data from a {@link PaymentDetailsManualInputWrapper}.
     * If card data is available, it sets the SRED data and the masked account number.
     * </p>
     *
     * @param card        the {@link CardDTO} to update with MOTO data.
     * @param transaction the {@link DefaultTransaction} containing the payment details.
     */
    private void populateCardDataForMotoSource(final CardDTO card,
                                               final DefaultTransaction transaction) {
        final PaymentDetailsManualInputWrapper dataWrapper =
                new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // Reads the card data captured for manual entry through the wrapper around the
        // transaction's payment details.
        DefaultCardData cardData = dataWrapper.getCardData();

        // Without card data, both SRED and the masked account stay unset. With it, the SRED block
        // pairs the encrypted card data with its KSN.
        if (cardData != null) {
            card.setSred(createExecuteTransactionEncryptedDataDTO(cardData.getSred(), cardData.getKsn()));
            card.setMaskedAccountNumber(cardData.getMaskedPan());
        }
    }

    /**
     * Populates the card data for magstripe transactions.
     * <p>
     * This method uses a {@link PaymentDetailsMagstripeWrapper} to retrieve magstripe information.
     * If the magstripe information is available, it sets the SRED data and the masked account number.
     * </p>
     *
     * @param card        the {@link CardDTO} to update.
     * @param transaction the {@link DefaultTransaction} containing the payment details.
     */
    private void populateCardDataForMagstripeSource(final CardDTO card,
                                                    final DefaultTransaction transaction) {
        final PaymentDetailsMagstripeWrapper dataWrapper =
                new PaymentDetailsMagstripeWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        final MagstripeInformation magstripeInformation = dataWrapper.getMagstripeInformation();
        // Missing magstripe information leaves the card without SRED or account number. Lookups
        // never send PIN or MAC data, unlike the execute path.
        if (magstripeInformation == null) {
            return;
        }

        card.setSred(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getSredData(), magstripeInformation.getSredKSN()));
        card.setMaskedAccountNumber(magstripeInformation.getMaskedAccountNumber());
    }

    /**
     * Populates the card data for ICC (chip card) and NFC source transactions.
     * <p>
     * This method uses a {@link PaymentDetailsIccWrapper} to retrieve ICC information.
     * If the ICC information is available, it sets the SRED data and the masked account number.
     * </p>
     *
     * @param card        the {@link CardDTO} to update.
     * @param transaction the {@link DefaultTransaction} containing the payment details.
     */
    private void populateCardDataForIccSource(final CardDTO card,
                                              final DefaultTransaction transaction) {
        final PaymentDetailsIccWrapper paymentDetailsIccWrapper =
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());

        final IccInformation iccInformation = paymentDetailsIccWrapper.getIccInformation();
        // Missing ICC information leaves SRED and the masked account unset. Only these two fields
        // come from ICC data in a lookup.
        if (iccInformation == null) {
            return;
        }

        card.setSred(createExecuteTransactionEncryptedDataDTO(iccInformation.getSredData(), iccInformation.getSredKSN()));
        card.setMaskedAccountNumber(paymentDetailsIccWrapper.getIccInformation().getMaskedAccountNumber());
    }

    /**
     * Builds the card-present part of a DCC lookup request. It runs the shared card population
     * through an adapter that forwards each setter to a BackendDccCardDTO. The local time zone
     * comes from the transaction's created time zone, not the device's current one.
     */
    public BackendDccRequestDTO createDccLookupDTO(final DefaultTransaction transaction) {
        final BackendDccCardDTO card = new BackendDccCardDTO();

        // The anonymous adapter forwards each CardDTO call unchanged to the DCC card held in the
        // enclosing local variable, so populateCardDataFromTransaction never needs the concrete
        // type.
        populateCardDataFromTransaction(
                new CardDTO() {
                    @Override
                    public void setMode(final String mode) {
                        card.setMode(mode);
                    }

                    @Override
                    public void setPaymentScheme(final String paymentScheme) {
                        card.setPaymentScheme(paymentScheme);
                    }

                    @Override
                    public void setReader(final BackendExecuteTransactionReaderDataDTO reader) {
                        card.setReader(reader);
                    }

                    @Override
                    public void setSred(final BackendExecuteTransactionEncryptedDataDTO encryptedData) {
                        card.setSred(encryptedData);
                    }

                    @Override
                    public void setMaskedAccountNumber(final String maskedAccountNumber) {
                        card.setMaskedAccountNumber(maskedAccountNumber);
                    }
                },
                transaction
        );

        // The request wraps the filled card as its card-present block.
        final BackendDccRequestDTO requestDto = new BackendDccRequestDTO();
        requestDto.setCardPresent(card);

        final TimeZone timeZone = transaction.getCreatedTimeZone();
        // Uses the created time zone, so a lookup made later still reports the zone the
        // transaction was created in.
        requestDto.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(timeZone));

        return requestDto;
    }

    /**
     * Same construction as createDccLookupDTO, but the adapter writes into a
     * BackendSurchargeCardDTO and the result is a surcharge request. Since both lookups share one
     * population routine, they send identical card data for the same transaction.
     */
    public BackendSurchargeRequestDTO createSurchargeLookupDTO(final DefaultTransaction transaction) {
        final BackendSurchargeCardDTO card = new BackendSurchargeCardDTO();

        // The adapter follows the same forwarding pattern as in the DCC lookup, with the surcharge
        // card as its target.
        populateCardDataFromTransaction(
                new CardDTO() {
                    @Override
                    public void setMode(final String mode) {
                        card.setMode(mode);
                    }

                    @Override
                    public void setPaymentScheme(final String paymentScheme) {
                        card.setPaymentScheme(paymentScheme);
                    }

                    @Override
                    public void setReader(final BackendExecuteTransactionReaderDataDTO reader) {
                        card.setReader(reader);
                    }

                    @Override
                    public void setSred(final BackendExecuteTransactionEncryptedDataDTO encryptedData) {
                        card.setSred(encryptedData);
                    }

                    @Override
                    public void setMaskedAccountNumber(final String maskedAccountNumber) {
                        card.setMaskedAccountNumber(maskedAccountNumber);
                    }
                },
                transaction
        );

        final BackendSurchargeRequestDTO requestDto = new BackendSurchargeRequestDTO();
        requestDto.setCardPresent(card);

        final TimeZone timeZone = transaction.getCreatedTimeZone();
        requestDto.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(timeZone));

        return requestDto;
    }

    /**
     * Copies the DCC section field by field. Lookup status, converted currency, status details and
     * options go through the Kotlin mapper extensions, while markup, amount, rate and hint pass
     * through unchanged.
     */
    private DefaultDccDetails createDccDetails(final BackendDccDTO dccDTO) {
        final DefaultDccDetails dccDetails = new DefaultDccDetails();
        dccDetails.setMarkup(dccDTO.getMarkup());
        dccDetails.setDccLookupStatus(MapperExtensionsKt.toDccLookupStatus(dccDTO.getLookupStatus()));
        dccDetails.setConvertedAmount(dccDTO.getConvertedAmount());
        dccDetails.setConvertedCurrency(MapperExtensionsKt.toCurrency(dccDTO.getConvertedCurrency()));
        dccDetails.setRate(dccDTO.getRate());
        dccDetails.setConversionHint(dccDTO.getConversionHint());
        dccDetails.setStatusDetails(MapperExtensionsKt.toDccStatusDetails(dccDTO.getStatusDetails()));
        dccDetails.setOptions(MapperExtensionsKt.toDccOptions(dccDTO.getOptions()));

        return dccDetails;
    }

    /**
     * Surcharge details from the response: lookup status and amount are set directly.
     */
    private DefaultSurchargeDetails createSurchargeDetails(final BackendSurchargeDTO surchargeDTO) {
        final DefaultSurchargeDetails surchargeDetails = new DefaultSurchargeDetails();
        surchargeDetails.setSurchargeLookupStatus(MapperExtensionsKt.toSurchargeLookupStatus(surchargeDTO.getLookupStatus()));
        surchargeDetails.setAmount(surchargeDTO.getAmount());
        // Status details go through updateStatusDetails rather than a plain setter.
        // createSurchargeStatusDTO later compares them against NOT_AVAILABLE.
        surchargeDetails.updateStatusDetails(MapperExtensionsKt.toSurchargeStatusDetails(surchargeDTO.getStatusDetails()));

        return surchargeDetails;
    }

    /**
     * Builds a transaction from a bare transaction DTO plus embedded receipts. Unlike the
     * response-data overload, it sets no session identifier and does not reset surcharge or DCC
     * candidates.
     */
    public synchronized BaseTransaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO transactionDTO, BackendTransactionResponseEmbeddedDTO transactionEmbeddedDTO) {
        DefaultTransaction defaultTransaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(transactionDTO);
        updateTransactionReceipts(defaultTransaction, transactionEmbeddedDTO);
        return defaultTransaction;
    }

    /**
     * Attaches the merchant and customer receipts when the embedded block has them. Each is
     * optional, and a null embedded block leaves both unset.
     */
    private synchronized void updateTransactionReceipts(DefaultTransaction defaultTransaction, BackendTransactionResponseEmbeddedDTO transactionEmbeddedDTO) {
        if (transactionEmbeddedDTO != null) {
            BackendTransactionReceiptDTO backendMerchantReceiptDTO = transactionEmbeddedDTO.getMerchantReceipt();
            if (backendMerchantReceiptDTO != null) {
                defaultTransaction.setMerchantReceipt(createReceiptFromBackendTransactionReceiptDTO(backendMerchantReceiptDTO));
            }
            BackendTransactionReceiptDTO backendCustomerReceiptDTO = transactionEmbeddedDTO.getCustomerReceipt();
            if (backendCustomerReceiptDTO != null) {
                defaultTransaction.setCustomerReceipt(createReceiptFromBackendTransactionReceiptDTO(backendCustomerReceiptDTO));
            }
        }
    }

    /**
     * Always records whether a tip is included. Only when it is does the receipt get included-tip,
     * total and purchase lines, in that order. Those amount fields are read straight from the DTO,
     * so they must be present whenever the flag is set.
     */
    private void addTipInformation(DefaultReceipt defaultReceipt, BackendTransactionReceiptDTO backendTransactionReceiptDTO) {
        defaultReceipt.setTipIncluded(backendTransactionReceiptDTO.isTipIncluded());
        if (backendTransactionReceiptDTO.isTipIncluded()) {
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getIncludedTipAmountAndCurrency()));
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getTotalAmountAndCurrency()));
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getPurchaseAmountAndCurrency()));
        }
    }

    /**
     * Surcharge lines are added only when a surcharge amount exists: purchase, then surcharge,
     * then total. createReceiptFromBackendTransactionReceiptDTO leaves out its single amount line
     * in this case, so the amount is not shown twice.
     */
    private void addSurchargeInformation(DefaultReceipt defaultReceipt, BackendTransactionReceiptDTO backendTransactionReceiptDTO) {
        if (backendTransactionReceiptDTO.getSurchargeAmountAndCurrency() != null) {
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getPurchaseAmountAndCurrency()));
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.SURCHARGE_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getSurchargeAmountAndCurrency()));
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getTotalAmountAndCurrency()));
        }
    }

    /**
     * Converts a page of transactions and pairs each one with its receipts by identifier. Receipts
     * are first indexed in maps keyed by receipt identifier value. A later receipt with the same
     * identifier replaces an earlier one, and receipts that match no transaction are dropped.
     * Transactions keep the input order.
     */
    public synchronized List<BaseTransaction> createTransactionListFromBackendTransactionListDTO(List<BackendTransactionDTO> transactionListDTO, BackendTransactionResponseEmbeddedListsDTO backendTransactionResponseEmbeddedListsDTO) {
        Map<String, Receipt> merchantReceiptMap = null;
        Map<String, Receipt> customerReceiptMap = null;

        if (backendTransactionResponseEmbeddedListsDTO != null && backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt() != null) {
            merchantReceiptMap = new HashMap<>(backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt().size());
            for (BackendTransactionReceiptDTO backendTransactionReceiptDTO : backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt()) {
                Receipt receipt = createReceiptFromBackendTransactionReceiptDTO(backendTransactionReceiptDTO);
                // The key is the receipt's identifier value, compared below with each
                // transaction's identifier.
                merchantReceiptMap.put(receipt.getIdentifier().getValue(), receipt);
            }
        }
        if (backendTransactionResponseEmbeddedListsDTO != null && backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt() != null) {
            customerReceiptMap = new HashMap<>(backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt().size());
            for (BackendTransactionReceiptDTO backendTransactionReceiptDTO : backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt()) {
                Receipt receipt = createReceiptFromBackendTransactionReceiptDTO(backendTransactionReceiptDTO);
                customerReceiptMap.put(receipt.getIdentifier().getValue(), receipt);
            }
        }

        // Sized to the input count. Each element comes from the single-transaction converter, so
        // nested previous transactions are converted too, and no session identifier is set.
        List<BaseTransaction> transactionList = new ArrayList(transactionListDTO.size());
        for (BackendTransactionDTO backendTransactionDTO : transactionListDTO) {
            DefaultTransaction defaultTransaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransactionDTO);
            // Only transactions with a matching receipt get one set. The others keep their
            // receipts unset.
            if (merchantReceiptMap != null && merchantReceiptMap.containsKey(defaultTransaction.getIdentifier())) {
                defaultTransaction.setMerchantReceipt(merchantReceiptMap.get(defaultTransaction.getIdentifier()));
            }
            if (customerReceiptMap != null && customerReceiptMap.containsKey(defaultTransaction.getIdentifier())) {
                defaultTransaction.setCustomerReceipt(customerReceiptMap.get(defaultTransaction.getIdentifier()));
            }
            transactionList.add(defaultTransaction);
        }
        return transactionList;
    }

    /**
     * Copies tip, cashback and tip-adjust status. A missing metadata map becomes an empty HashMap,
     * so the details always carry a map.
     */
    public synchronized TransactionDetails createTransactionDetailsFromDTO(BackendTransactionDetailsDTO transactionDetailsDTO) {
        DefaultTransactionDetails defaultTransactionDetails = new DefaultTransactionDetails();
        defaultTransactionDetails.setIncludedTipAmount(transactionDetailsDTO.getIncludedTipAmount());
        defaultTransactionDetails.setCashbackAmount(transactionDetailsDTO.getCashbackAmount());
        // When present, the DTO's own map is passed here, and
        // createTransactionFromBackendTransactionDTO hands that same map to its extractors
        // afterwards.
        defaultTransactionDetails.setMetadata((transactionDetailsDTO.getMetadata() != null) ? transactionDetailsDTO.getMetadata() : new HashMap<>());
        defaultTransactionDetails.setTipAdjustStatus(TipAdjustStatusSerializer.getInstance().deserialize(transactionDetailsDTO.getTipAdjustStatus()));
        return defaultTransactionDetails;
    }

    /**
     * Deserializes scheme, source and verification, lets DefaultPaymentDetailsFactory create the
     * payment details, then fills card data through the wrapper that matches its kind. The kinds
     * are tested in a fixed order: ICC data, magstripe, alternative payment method, MOTO, then
     * other manual entry. Only the first match is filled. Scheme and source stay null when absent,
     * while verification defaults to UNKNOWN.
     */
    public synchronized PaymentDetails createPaymentDetailsFromDTO(BackendPaymentDetailsDTO paymentDetailsDto, TransactionWorkflowType transactionWorkflowType) {
        PaymentDetailsScheme deserializedPaymentScheme = null;
        if (paymentDetailsDto.getScheme() != null) {
            deserializedPaymentScheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(paymentDetailsDto.getScheme());
        }

        PaymentDetailsSource deserializedPaymentSource = null;
        if (paymentDetailsDto.getSource() != null) {
            deserializedPaymentSource = PaymentDetailsSourceSerializer.getInstance().deserialize(paymentDetailsDto.getSource());
        }

        // Stays UNKNOWN unless both the verification block and its type string are present.
        PaymentDetailsCustomerVerificationDetailed paymentDetailsCustomerVerification = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        if (paymentDetailsDto.getCustomerVerification() != null) {
            if (paymentDetailsDto.getCustomerVerification().getType() != null) {
                paymentDetailsCustomerVerification = createCustomerVerificationDetailedFromDTOString(paymentDetailsDto.getCustomerVerification().getType());
            }
        }

        // The raw value is matched by enum constant name. valueOf throws NullPointerException for
        // null and IllegalArgumentException for an unknown name, and both become null here.
        final String rawAdditionalCVM = paymentDetailsDto.getAdditionalCustomerVerification();
        AdditionalCustomerVerification additionalCustomerVerification;
        try {
            additionalCustomerVerification = AdditionalCustomerVerification.valueOf(rawAdditionalCVM);
        } catch (Exception ignored) {
            additionalCustomerVerification = null;
        }

        // The factory receives the workflow settled earlier in
        // createTransactionFromBackendTransactionDTO, together with the additional verification.
        DefaultPaymentDetailsFactory paymentDetailsFactory = new DefaultPaymentDetailsFactory();
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) paymentDetailsFactory.createPaymentDetails(
                deserializedPaymentScheme,
                deserializedPaymentSource,
                paymentDetailsCustomerVerification,
                transactionWorkflowType,
                additionalCustomerVerification);

        // The ICC branch always attaches fresh ICC information. The magstripe branch reuses
        // information the wrapper already has and creates it only when missing.
        if (defaultPaymentDetails.sourceHasIccData()) {
            PaymentDetailsIccWrapper iccPaymentDetailsWrapper = new PaymentDetailsIccWrapper(defaultPaymentDetails);
            IccInformation iccInformation = new IccInformation();
            iccPaymentDetailsWrapper.setIccInformation(iccInformation);

            if (paymentDetailsDto.getMaskedAccount() != null) {
                // For ICC and magstripe, the backend's account value is masked again with
                // CardHelper before it is stored. The alternative-payment and manual branches
                // store it as received.
                iccInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(paymentDetailsDto.getMaskedAccount()));
            }

            if (paymentDetailsDto.getCardholderName() != null) {
                iccInformation.setCardholderName(paymentDetailsDto.getCardholderName());
            }

            if (paymentDetailsDto.getIccData() != null) {
                // Cryptograms are applied after the ICC information is attached, through a second
                // wrapper over the same payment details.
                updatePaymentDetailsIccData(defaultPaymentDetails, paymentDetailsDto);
            }
        } else if (defaultPaymentDetails.sourceHasMagstripeData()) {
            PaymentDetailsMagstripeWrapper magstripePaymentDetailsWrapper = new PaymentDetailsMagstripeWrapper(defaultPaymentDetails);
            // New magstripe information is created only when the wrapper has none yet.
            if (magstripePaymentDetailsWrapper.getMagstripeInformation() == null) {
                magstripePaymentDetailsWrapper.setMagstripeInformation(new MagstripeInformation());
            }
            MagstripeInformation magstripeInformation = magstripePaymentDetailsWrapper.getMagstripeInformation();

            if (paymentDetailsDto.getMaskedAccount() != null) {
                magstripeInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(paymentDetailsDto.getMaskedAccount()));
            }

            if (paymentDetailsDto.getCardholderName() != null) {
                magstripeInformation.setCardholderName(paymentDetailsDto.getCardholderName());
            }
        } else if (defaultPaymentDetails.isAlternativePaymentMethod()) {
            PaymentDetailsAlternativePaymentMethodWrapper dataWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(defaultPaymentDetails);

            if (paymentDetailsDto.getMaskedAccount() != null) {
                dataWrapper.setAccountNumber(paymentDetailsDto.getMaskedAccount());
            }
        } else if (defaultPaymentDetails.isMoto()) {
            // MOTO and other manual entry store the account the same way, as DefaultCardData built
            // from the backend value. They differ only in which test selected them.
            PaymentDetailsManualInputWrapper dataWrapper = new PaymentDetailsManualInputWrapper(defaultPaymentDetails);

            if (paymentDetailsDto.getMaskedAccount() != null) {
                dataWrapper.setCardData(new DefaultCardData(paymentDetailsDto.getMaskedAccount()));
            }
        } else if (defaultPaymentDetails.sourceHasManualData()) {
            // Reached only for manual-data sources that are not MOTO or alternative payment
            // methods. Sources matching none of the branches get no card data.
            PaymentDetailsManualInputWrapper dataWrapper = new PaymentDetailsManualInputWrapper(defaultPaymentDetails);

            if (paymentDetailsDto.getMaskedAccount() != null) {
                dataWrapper.setCardData(new DefaultCardData(paymentDetailsDto.getMaskedAccount()));
            }
        }

        return defaultPaymentDetails;
    }

    /**
     * Decodes in two steps. First the string is tried as a detailed verification value. If that
     * fails, it is tried as a basic value and mapped to its detailed counterpart: basic PIN
     * becomes offline plaintext PIN, and PIN with signature becomes offline plaintext PIN with
     * signature. Anything neither serializer knows becomes UNKNOWN, so the result is never null.
     */
    public PaymentDetailsCustomerVerificationDetailed createCustomerVerificationDetailedFromDTOString(String customerVerificationDetailedString) {

        PaymentDetailsCustomerVerificationDetailed paymentDetailsCustomerVerificationDetailed =
                PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().deserialize(customerVerificationDetailedString);

        // A successful detailed decode is returned as-is and skips the basic mapping entirely.
        if (paymentDetailsCustomerVerificationDetailed == null) {
            PaymentDetailsCustomerVerification paymentDetailsCustomerVerification =
                    PaymentDetailsCustomerVerificationSerializer.getInstance().deserialize(customerVerificationDetailedString);
            if (paymentDetailsCustomerVerification != null) {
                switch (paymentDetailsCustomerVerification) {
                    case UNKNOWN:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
                        break;
                    case NONE:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE;
                        break;
                    case SIGNATURE:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                        break;
                    case PIN:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
                        break;
                    case PIN_AND_SIGNATURE:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE;
                        break;
                    case CUSTOMER_DEVICE:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
                        break;
                    default:
                        paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
                }
            } else {
                paymentDetailsCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
            }
        }

        return paymentDetailsCustomerVerificationDetailed;
    }

    /**
     * Builds refund details: status through its serializer, processes as an EnumSet, and refund
     * transactions sorted by creation time. The sort reorders the DTO's own list in place.
     */
    public synchronized RefundDetails createRefundDetailsFromDTO(BackendRefundDetailsDTO refundDetailsDTO) {
        DefaultRefundDetails defaultRefundDetails = new DefaultRefundDetails();

        defaultRefundDetails.setRefundDetailsStatus(RefundDetailsStatusSerializer.getInstance().deserialize(refundDetailsDTO.getStatus()));
        defaultRefundDetails.setRefundDetailsProcesses(createRefundDetailsProcesses(refundDetailsDTO.getProcess()));
        // A null refund list becomes an empty list here, while a null process list above stays
        // null.
        defaultRefundDetails.setRefundTransactions(createRefundTransactionList(refundDetailsDTO.getRefundTransactions()));

        return defaultRefundDetails;
    }

    /**
     * Wraps the increment transactions, sorted by creation time. A null list from the backend
     * becomes an empty list.
     */
    public IncrementalAuthorizationDetails createIncrementalAuthorizationDetailsFromDTO(BackendIncrementalAuthorizationDetailsDTO incrementalAuthorizationDetailsDTO) {
        DefaultIncrementalAuthorizationDetails defaultIncrementalAuthorizationDetails = new DefaultIncrementalAuthorizationDetails();

        defaultIncrementalAuthorizationDetails.setIncrementTransactions(createIncrementalAuthorizationTransactionList(incrementalAuthorizationDetailsDTO.getIncrementalAuthorizationTransactions()));

        return defaultIncrementalAuthorizationDetails;
    }

    /**
     * The backend's zipCode becomes the postcode; street and postcode are the only fields carried.
     */
    private DefaultAvsDetails createAvsDetailsFromDTO(BackendAvsDetailsDTO avsDetailsDto) {
        DefaultAvsDetails defaultAvsDetails = new DefaultAvsDetails();
        defaultAvsDetails.setStreet(avsDetailsDto.getStreet());
        defaultAvsDetails.setPostcode(avsDetailsDto.getZipCode());
        return defaultAvsDetails;
    }

    /**
     * Never returns null. Missing AVS details give an empty DTO, so a MOTO execute payload always
     * carries an avs object.
     */
    private BackendAvsDetailsDTO createAvsDetailsDTO(AvsDetails avsDetails) {
        BackendAvsDetailsDTO backendAvsDetailsDto = new BackendAvsDetailsDTO();

        if (avsDetails != null) {
            backendAvsDetailsDto.setStreet(avsDetails.getStreet());
            backendAvsDetailsDto.setZipCode(avsDetails.getPostcode());
        }
        return backendAvsDetailsDto;
    }

    /**
     * Null stays null, unlike refund transactions, which become an empty list. Duplicate process
     * strings collapse into one entry because the result is a set.
     */
    private EnumSet<RefundDetailsProcess> createRefundDetailsProcesses(List<String> backendRefundDetailsProcesses) {
        if (backendRefundDetailsProcesses == null) {
            return null;
        }
        EnumSet<RefundDetailsProcess> refundDetailsProcesses = EnumSet.noneOf(RefundDetailsProcess.class);
        for (String backendRefundProcess : backendRefundDetailsProcesses) {
            refundDetailsProcesses.add(RefundDetailsProcessSerializer.getInstance().deserialize(backendRefundProcess));
        }
        return refundDetailsProcesses;
    }

    /**
     * Builds the verification results from three backend results in constructor order: ZIP code,
     * street, then CVV. Each goes through the Kotlin mapper extension.
     */
    private DefaultTransactionVerificationResults createVerificationResultDetails(BackendTransactionVerificationResultsDTO backendTransactionVerificationResultsDTO) {
        final DefaultTransactionVerificationResults verificationResults = new DefaultTransactionVerificationResults(
                MapperExtensionsKt.toTransactionVerificationResult(backendTransactionVerificationResultsDTO.getAvsZipCode()),
                MapperExtensionsKt.toTransactionVerificationResult(backendTransactionVerificationResultsDTO.getAvsStreet()),
                MapperExtensionsKt.toTransactionVerificationResult(backendTransactionVerificationResultsDTO.getCvv())
        );

        return verificationResults;
    }

    /**
     * A null list gives an empty list. Entries are converted after sorting, and null entries are
     * skipped because the converter returns null for them.
     */
    private List<RefundTransaction> createRefundTransactionList(List<BackendRefundTransactionDTO> refundTransactionsDTOList) {
        if (refundTransactionsDTOList == null) {
            return new ArrayList<>();
        }
        sortRefundTransactionsDTOListByCreatedDate(refundTransactionsDTOList);
        List<RefundTransaction> refundTransactions = new ArrayList<>();
        for (BackendRefundTransactionDTO backendRefundTransactionDTO : refundTransactionsDTOList) {
            DefaultRefundTransaction defaultRefundTransaction = createRefundTransactionFromDTO(backendRefundTransactionDTO);
            if (defaultRefundTransaction != null) {
                refundTransactions.add(defaultRefundTransaction);
            }
        }
        return refundTransactions;
    }

    /**
     * Sorts in place by created date, ascending, using the stable sort of Collections.sort. A pair
     * where either date is missing compares as equal. The same list object is returned.
     */
    private List<BackendRefundTransactionDTO> sortRefundTransactionsDTOListByCreatedDate(List<BackendRefundTransactionDTO> refundTransactionsDTOList) {
        Collections.sort(refundTransactionsDTOList, (o1, o2) -> {
            if (o1.getCreated() != null && o2.getCreated() != null) {
                return o1.getCreated().compareTo(o2.getCreated());
            }
            return 0;
        });
        return refundTransactionsDTOList;
    }

    /**
     * Copies one refund entry, returning null for a null entry. Created must be non-null, because
     * its time is read directly. The type-details code and status details are optional, and status
     * details again need a description.
     */
    private DefaultRefundTransaction createRefundTransactionFromDTO(BackendRefundTransactionDTO refundTransactionDTO) {
        if (refundTransactionDTO == null) {
            return null;
        }
        DefaultRefundTransaction defaultRefundTransaction = new DefaultRefundTransaction();
        defaultRefundTransaction.setType(TransactionTypeSerializer.getInstance().deserialize(refundTransactionDTO.getType()));
        defaultRefundTransaction.setIdentifier(refundTransactionDTO.getIdentifier());
        defaultRefundTransaction.setAmount(refundTransactionDTO.getAmount());
        defaultRefundTransaction.setCurrency(MapperExtensionsKt.toCurrency(refundTransactionDTO.getCurrency()));
        defaultRefundTransaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(refundTransactionDTO.getStatus()));
        // Stored as epoch milliseconds, the same way as the parent transaction's timestamp.
        defaultRefundTransaction.setCreatedTimestamp(refundTransactionDTO.getCreated().getTime());

        if (refundTransactionDTO.getTypeDetails() != null && refundTransactionDTO.getTypeDetails().getCode() != null) {
            defaultRefundTransaction.setCode(TransactionTypeDetailsCodeSerializer.getInstance().deserialize(refundTransactionDTO.getTypeDetails().getCode()));
        }

        BackendStatusDetailsDTO statusDetailsDTO = refundTransactionDTO.getStatusDetails();
        if (statusDetailsDTO != null && statusDetailsDTO.getDescription() != null) {
            defaultRefundTransaction.setStatusDetails(createTransactionStatusDetailsFromDTO(statusDetailsDTO));
        }

        return defaultRefundTransaction;
    }

    /**
     * Same pattern as createRefundTransactionList: null gives an empty list, entries are sorted by
     * creation time, and null entries are skipped.
     */
    private List<IncrementalAuthorizationTransaction> createIncrementalAuthorizationTransactionList(List<BackendIncrementalAuthorizationTransactionDTO> incrementalAuthorizationTransactionsDTOList) {
        if (incrementalAuthorizationTransactionsDTOList == null) {
            return new ArrayList<>();
        }
        sortIncrementalAuthorizationTransactionDTOsByCreatedDate(incrementalAuthorizationTransactionsDTOList);
        List<IncrementalAuthorizationTransaction> incrementalAuthorizationTransactions = new ArrayList<>();
        for (BackendIncrementalAuthorizationTransactionDTO backendIncrementalAuthorizationTransactionDTO : incrementalAuthorizationTransactionsDTOList) {
            DefaultIncrementalAuthorizationTransaction defaultRefundTransaction = createIncrementalAuthorizationTransactionFromDTO(backendIncrementalAuthorizationTransactionDTO);
            if (defaultRefundTransaction != null) {
                incrementalAuthorizationTransactions.add(defaultRefundTransaction);
            }
        }
        return incrementalAuthorizationTransactions;
    }

    /**
     * Same ordering rule as for refunds: ascending by created date, missing dates compare as
     * equal, and the list is sorted in place.
     */
    private void sortIncrementalAuthorizationTransactionDTOsByCreatedDate(List<BackendIncrementalAuthorizationTransactionDTO> incrementalAuthorizationTransactionsDTOList) {
        Collections.sort(incrementalAuthorizationTransactionsDTOList,
                (o1, o2) -> o1.getCreated() != null && o2.getCreated() != null ? o1.getCreated().compareTo(o2.getCreated()) : 0);
    }

    /**
     * Each increment is typed INCREMENTAL_AUTHORIZATION, whatever the backend says, and may carry
     * its own refund details from the same refund converter. Created must be non-null, as its time
     * is read directly.
     */
    private DefaultIncrementalAuthorizationTransaction createIncrementalAuthorizationTransactionFromDTO(BackendIncrementalAuthorizationTransactionDTO incrementalAuthorizationTransactionDTO) {
        if (incrementalAuthorizationTransactionDTO == null) {
            return null;
        }
        DefaultIncrementalAuthorizationTransaction defaultIncrementalAuthorizationTransaction = new DefaultIncrementalAuthorizationTransaction();
        defaultIncrementalAuthorizationTransaction.setIdentifier(incrementalAuthorizationTransactionDTO.getIdentifier());
        defaultIncrementalAuthorizationTransaction.setAmount(incrementalAuthorizationTransactionDTO.getAmount());
        defaultIncrementalAuthorizationTransaction.setCurrency(MapperExtensionsKt.toCurrency(incrementalAuthorizationTransactionDTO.getCurrency()));
        // The type is fixed here rather than deserialized, unlike refund entries, which take their
        // type from the DTO.
        defaultIncrementalAuthorizationTransaction.setType(TransactionType.INCREMENTAL_AUTHORIZATION);
        defaultIncrementalAuthorizationTransaction.setCreatedTimestamp(incrementalAuthorizationTransactionDTO.getCreated().getTime());
        if (incrementalAuthorizationTransactionDTO.getRefundDetails() != null) {
            defaultIncrementalAuthorizationTransaction.setRefundDetails(createRefundDetailsFromDTO(incrementalAuthorizationTransactionDTO.getRefundDetails()));
        }
        defaultIncrementalAuthorizationTransaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(incrementalAuthorizationTransactionDTO.getStatus()));
        BackendStatusDetailsDTO statusDetailsDTO = incrementalAuthorizationTransactionDTO.getStatusDetails();
        if (statusDetailsDTO != null && statusDetailsDTO.getDescription() != null) {
            defaultIncrementalAuthorizationTransaction.setStatusDetails(createTransactionStatusDetailsFromDTO(statusDetailsDTO));
        }
        return defaultIncrementalAuthorizationTransaction;
    }

    /**
     * Plain field copy from the clearing DTO; nothing is worked out or defaulted.
     */
    private ClearingDetails createClearingDetailsFromDTO(BackendClearingDetailsDTO clearingDetailsDTO) {
        DefaultClearingDetails defaultClearingDetails = new DefaultClearingDetails();
        defaultClearingDetails.setAuthorizationCode(clearingDetailsDTO.getAuthorizationCode());
        defaultClearingDetails.setCompleted(clearingDetailsDTO.getCompleted());
        defaultClearingDetails.setInstitute(clearingDetailsDTO.getInstitute());
        defaultClearingDetails.setMerchantId(clearingDetailsDTO.getMerchantId());
        defaultClearingDetails.setTransactionIdentifier(clearingDetailsDTO.getTransactionIdentifier());
        defaultClearingDetails.setOriginalTransactionIdentifier(clearingDetailsDTO.getOriginalTransactionIdentifier());
        defaultClearingDetails.setStatusText(clearingDetailsDTO.getStatusText());
        defaultClearingDetails.setTerminalId(clearingDetailsDTO.getTerminalId());
        return defaultClearingDetails;
    }

    /**
     * The scheme is deserialized only when present. The backend's country code number becomes the
     * numeric country code, and expiry month and year are copied as given.
     */
    private CardDetails createCardDetailsFromDTO(BackendCardDetailsDTO cardDetailsDTO) {
        DefaultCardDetails defaultCardDetails = new DefaultCardDetails();
        defaultCardDetails.setCardHolderName(cardDetailsDTO.getCardholderName());
        defaultCardDetails.setFingerprint(cardDetailsDTO.getFingerprint());
        defaultCardDetails.setMaskedCardNumber(cardDetailsDTO.getMaskedCardNumber());
        if (cardDetailsDTO.getScheme() != null) {
            defaultCardDetails.setScheme(PaymentDetailsSchemeSerializer.getInstance().deserialize(cardDetailsDTO.getScheme()));
        }
        defaultCardDetails.setCountryCodeNumeric(cardDetailsDTO.getCountryCodeNumber());
        defaultCardDetails.setExpiryMonth(cardDetailsDTO.getExpiryMonth());
        defaultCardDetails.setExpiryYear(cardDetailsDTO.getExpiryYear());
        return defaultCardDetails;
    }

    /**
     * Only email and identifier are carried over.
     */
    private ShopperDetails createShopperDetailsFromDTO(BackendShopperDetailsDTO shopperDetailsDTO) {
        DefaultShopperDetails defaultShopperDetails = new DefaultShopperDetails();
        defaultShopperDetails.setEmail(shopperDetailsDTO.getEmail());
        defaultShopperDetails.setIdentifier(shopperDetailsDTO.getIdentifier());
        return defaultShopperDetails;
    }

    /**
     * Each of the four cryptogram blocks arrives as a hex string of flat TLV data. Each is decoded
     * from hex, split into TLV objects, and stored through the ICC wrapper only if an array
     * results. The blocks are independent, so a missing ARPC does not affect ARQC.
     */
    private void updatePaymentDetailsIccData(DefaultPaymentDetails defaultPaymentDetails, BackendPaymentDetailsDTO paymentDetailsDto) {
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(defaultPaymentDetails);

        if (paymentDetailsDto.getIccData().getArqc() != null) {
            // Reads the ICC data block again for each field, so the block must be non-null, as the
            // caller checks before calling.
            TlvObject[] arqc = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(paymentDetailsDto.getIccData().getArqc()));

            if (arqc != null) {
                wrapper.setDataArqc(arqc);
            }
        }

        if (paymentDetailsDto.getIccData().getArpc() != null) {
            TlvObject[] arpc = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(paymentDetailsDto.getIccData().getArpc()));

            if (arpc != null) {
                wrapper.setDataArpc(arpc);
            }
        }

        if (paymentDetailsDto.getIccData().getAac() != null) {
            TlvObject[] aac = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(paymentDetailsDto.getIccData().getAac()));

            if (aac != null) {
                wrapper.setDataAac(aac);
            }
        }

        if (paymentDetailsDto.getIccData().getTc() != null) {
            TlvObject[] tc = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(paymentDetailsDto.getIccData().getTc()));

            if (tc != null) {
                wrapper.setDataTc(tc);
            }
        }
    }

    /**
     * Session identifier, identifier and timestamp come from the DTO. The fourth constructor
     * argument is always null here.
     */
    public synchronized ProcessingDetails createProcessingDetailsFromDTO(BackendProcessingDetailsDTO processingDetailsDTO) {
        return new DefaultProcessingDetails(
                processingDetailsDTO.getSessionIdentifier(),
                processingDetailsDTO.getIdentifier(),
                processingDetailsDTO.getTimestamp(),
                null
        );
    }

    /**
     * Returns null for a null DTO. Otherwise the EMV block must be present, because it is read
     * directly. The authorization code comes from the outer DTO, the rest from the EMV block.
     */
    public synchronized ReceiptDetails createReceiptDetailsFromDTO(BackendReceiptDetailsDTO receiptDetailsDTO) {
        if (receiptDetailsDTO == null) {
            return null;
        }

        BackendReceiptDetailsEntityDTO emvDTO = receiptDetailsDTO.getEmv();

        return new DefaultReceiptDetails(
                emvDTO.getApplicationID(),
                emvDTO.getApplicationLabel(),
                receiptDetailsDTO.getAuthorizationCode(),
                emvDTO.getTerminalVerificationResult(),
                emvDTO.getTransactionStatusInformation()
        );
    }

    /**
     * The code is deserialized and both descriptions are copied. The callers in this class call it
     * only when a description is present.
     */
    public synchronized DefaultTransactionStatusDetails createTransactionStatusDetailsFromDTO(BackendStatusDetailsDTO backendStatusDetailsDTO) {
        return new DefaultTransactionStatusDetails(
                TransactionStatusDetailsCodesSerializer.getInstance().deserialize(backendStatusDetailsDTO.getCode()),
                backendStatusDetailsDTO.getDescription(),
                backendStatusDetailsDTO.getDeveloperDescription());
    }

    /**
     * Builds the registration request from caller parameters before any transaction object exists.
     * Currency, auto-capture and workflow are each sent only under a condition. Details and reader
     * data come from the helpers below.
     */
    public synchronized BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransactionParameters(ProviderMode mode, TransactionParameters transactionParameters, AccessoryDetails accessoryDetails) {
        BackendTransactionRegistrationDTO backendTransactionRegistrationDTO = new BackendTransactionRegistrationDTO();
        backendTransactionRegistrationDTO.setAmount(transactionParameters.getAmount());
        if (transactionParameters.getCurrency() != null) {
            backendTransactionRegistrationDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        }
        backendTransactionRegistrationDTO.setCustomIdentifier(transactionParameters.getCustomIdentifier());

        // Auto-capture is sent only for CHARGE. Other types leave the field unset whatever
        // isAutoCapture returns.
        if (transactionParameters.getType() == TransactionType.CHARGE) {
            backendTransactionRegistrationDTO.setAutoCapture(transactionParameters.isAutoCapture());
        }

        backendTransactionRegistrationDTO.setType(TransactionTypeSerializer.getInstance().serialize(transactionParameters.getType()));
        backendTransactionRegistrationDTO.setReferencedTransactionIdentifier(transactionParameters.getReferencedTransactionIdentifier());
        backendTransactionRegistrationDTO.setSubject(transactionParameters.getSubject());
        backendTransactionRegistrationDTO.setDetails(createTransactionDetailsDTOFromTransactionParameters(transactionParameters));
        backendTransactionRegistrationDTO.setReader(createBackendReaderDataDTO(accessoryDetails));

        // UNKNOWN workflow is left out rather than sent.
        if (transactionParameters.getWorkflow() != TransactionWorkflowType.UNKNOWN) {
            backendTransactionRegistrationDTO.setWorkflow(MapperExtensionsKt.toBackendTransactionWorkflowTypeDTO(transactionParameters.getWorkflow()));
        }

        // Uses the device's current zone, because there is no created time zone yet. Later
        // payloads use the transaction's created zone instead.
        String deviceLocalTimeZone = TimeHelper.getCurrentTimeZoneString();
        backendTransactionRegistrationDTO.setLocalTimeZone(deviceLocalTimeZone);

        // Any mode for which isLive is false is sent as TEST.
        if (mode.isLive()) {
            backendTransactionRegistrationDTO.setMode(ProviderMode.LIVE.name());
        } else {
            backendTransactionRegistrationDTO.setMode(ProviderMode.TEST.name());
        }

        return backendTransactionRegistrationDTO;
    }

    /**
     * Returns a reader block only when accessory details, a non-empty serial and an accessory type
     * are all present. Otherwise it returns null, which leaves the reader unset in the request.
     */
    private BackendReaderDataDTO createBackendReaderDataDTO(AccessoryDetails accessoryDetails) {
        if ((accessoryDetails != null)
                && (accessoryDetails.getSerialNumber() != null)
                && !accessoryDetails.getSerialNumber().equals("")
                && (accessoryDetails.getAccessoryType() != null)) {

            return new BackendReaderDataDTO(accessoryDetails.getSerialNumber(), AccessoryTypeSerializer.getInstance().serialize(accessoryDetails.getAccessoryType()));
        }

        return null;
    }

    /**
     * Tip, cashback, metadata and the tip-adjustable flag come from the parameters. The fourth
     * argument is always null.
     */
    private BackendTransactionDetailsDTO createTransactionDetailsDTOFromTransactionParameters(TransactionParameters transactionParameters) {
        return new BackendTransactionDetailsDTO(transactionParameters.getIncludedTipAmount(),
                transactionParameters.getCashbackAmount(),
                transactionParameters.getMetadata(),
                null,
                transactionParameters.isTipAdjustable());
    }

    /**
     * Registration parameters for create-and-execute: amount, ISO currency code, custom
     * identifier, type, subject and details. Reader, workflow and time zone go on the enclosing
     * DTO instead. Currency is wrapped without a null check, so the transaction must have one.
     */
    private synchronized BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransaction(DefaultTransaction transaction) {
        BackendTransactionRegistrationDTO backendTransactionRegistrationDTO = new BackendTransactionRegistrationDTO();
        backendTransactionRegistrationDTO.setAmount(transaction.getAmount());
        backendTransactionRegistrationDTO.setCurrency(new CurrencyWrapper(transaction.getCurrency()).getIsoCode());
        backendTransactionRegistrationDTO.setCustomIdentifier(transaction.getCustomIdentifier());
        backendTransactionRegistrationDTO.setType(TransactionTypeSerializer.getInstance().serialize(transaction.getType()));
        backendTransactionRegistrationDTO.setSubject(transaction.getSubject());
        backendTransactionRegistrationDTO.setDetails(createTransactionDetailsDTOFromTransaction(transaction));
        return backendTransactionRegistrationDTO;
    }

    /**
     * Returns an empty details DTO, not null, when the transaction has no details.
     */
    private BackendTransactionDetailsDTO createTransactionDetailsDTOFromTransaction(DefaultTransaction transaction) {
        BackendTransactionDetailsDTO backendTransactionDetailsDTO = new BackendTransactionDetailsDTO();
        if (transaction.getDetails() != null) {
            backendTransactionDetailsDTO.setIncludedTipAmount(transaction.getDetails().getIncludedTipAmount());
            backendTransactionDetailsDTO.setCashbackAmount(transaction.getDetails().getCashbackAmount());
            backendTransactionDetailsDTO.setMetadata(transaction.getDetails().getMetadata());
        }
        return backendTransactionDetailsDTO;
    }

    /**
     * Copies server version and update time and converts every configuration item. The items array
     * must be non-null, because its length is read.
     */
    public synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO createComponentInformationDTOFromComponentInformation(ComponentInformation information) {
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO dto = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO();
        dto.setServerVersion(information.getServerVersion());
        dto.setUpdated(information.getUpdated());
        dto.setItems(createConfigurationInformationDTOFromConfigurationInformation(information.getItems()));
        return dto;
    }

    /**
     * Keeps the array order, one DTO per configuration item.
     */
    private synchronized List<BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO> createConfigurationInformationDTOFromConfigurationInformation(ConfigurationItem[] information) {
        List<BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO> configurationInformationDTOs = new ArrayList<>(information.length);
        for (ConfigurationItem configurationInformation : information) {
            configurationInformationDTOs.add(createConfigurationInformationDTOFromConfigurationInformation(configurationInformation));
        }
        return configurationInformationDTOs;
    }

    /**
     * Name, version, hash and signature are passed by position, so the constructor's argument
     * order must match.
     */
    private synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO createConfigurationInformationDTOFromConfigurationInformation(ConfigurationItem information) {
        return new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO(
                information.getName(),
                information.getVersion(),
                information.getHash(),
                information.getSignature()
        );
    }

    /**
     * Converts the available key types to strings in iteration order, and the LinkedList keeps
     * that order.
     */
    public synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO createEncryptionInformationDTOFromEncryptionInformation(EncryptionInformation information) {
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO dto = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO();
        dto.setUpdated(information.getUpdated());
        List<String> keys = new LinkedList<>();
        for (EncryptionInformation.KeyType key : information.getAvailableKeys()) {
            keys.add(createKeyString(key));
        }
        dto.setAvailable(keys);
        return dto;
    }

    /**
     * Each of the three known key types maps to its own name; any other value gives null.
     */
    private synchronized String createKeyString(EncryptionInformation.KeyType key) {
        switch (key) {
            case GENERIC:
                return "GENERIC";
            case PIN:
                return "PIN";
            case SRED:
                return "SRED";
        }
        return null;
    }

    /**
     * Wraps the create-and-execute transaction block in its payload envelope.
     */
    public BackendCreateAndExecuteTransactionPayloadDTO createCreateAndExecuteTransactionPayloadDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
        BackendCreateAndExecuteTransactionPayloadDTO backendCreateAndExecuteTransactionPayloadDTO = new BackendCreateAndExecuteTransactionPayloadDTO();
        backendCreateAndExecuteTransactionPayloadDTO.setTransaction(createCreateAndExecuteTransactionDTO(transaction, accountParameters));
        return backendCreateAndExecuteTransactionPayloadDTO;
    }


    /**
     * Combines the transaction identifier, registration parameters, alternative payment data,
     * workflow (left out when UNKNOWN), reader and time zone. The alternative payment block is
     * always built, so accountParameters must be non-null.
     */
    private BackendRegisterAndExecuteTransactionDTO createCreateAndExecuteTransactionDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
        BackendRegisterAndExecuteTransactionDTO backendRegisterAndExecuteTransactionDTO = new BackendRegisterAndExecuteTransactionDTO();
        backendRegisterAndExecuteTransactionDTO.setIdentifier(transaction.getIdentifier());
        backendRegisterAndExecuteTransactionDTO.setParameters(createTransactionRegistrationDTOFromTransaction(transaction));
        backendRegisterAndExecuteTransactionDTO.setAlternativePaymentMethod(createTransactionAlternativePaymentMethodDTO(accountParameters));

        if (transaction.getWorkflow() != TransactionWorkflowType.UNKNOWN) {
            backendRegisterAndExecuteTransactionDTO.setWorkflowType(MapperExtensionsKt.toBackendTransactionWorkflowTypeDTO(transaction.getWorkflow()));
        }
        backendRegisterAndExecuteTransactionDTO.setReader(createBackendReaderDataDTO(transaction.getAccessoryDetails()));

        TimeZone timeZone = transaction.getCreatedTimeZone();
        // The transaction's created time zone is sent, not the device's current zone.
        backendRegisterAndExecuteTransactionDTO.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(timeZone));

        return backendRegisterAndExecuteTransactionDTO;

    }

    /**
     * Shopper account identifier plus scheme and source, converted to backend values by the Kotlin
     * mapper extensions.
     */
    private BackendTransactionAlternativePaymentMethodDTO createTransactionAlternativePaymentMethodDTO(AccountParameters accountParameters) {
        BackendTransactionAlternativePaymentMethodDTO backendTransactionAlternativePaymentMethodDTO = new BackendTransactionAlternativePaymentMethodDTO();
        backendTransactionAlternativePaymentMethodDTO.setShopperAccountIdentifier(accountParameters.getShopperAccountIdentifier());
        backendTransactionAlternativePaymentMethodDTO.setScheme(MapperExtensionsKt.toBackendPaymentDetailsSchemeDTO(accountParameters.getScheme()));
        backendTransactionAlternativePaymentMethodDTO.setSource(MapperExtensionsKt.toBackendPaymentDetailsSourceDTO(accountParameters.getSource()));
        return backendTransactionAlternativePaymentMethodDTO;
    }


    /**
     * Assembles the execute payload according to the kind of payment. Card-present, DCC and
     * surcharge blocks go only to payments that are neither alternative methods nor gift cards.
     * MOTO adds AVS, EBT adds EBT data, alternative methods add account data, and gift cards add
     * gift-card data, encrypted data and reader. Workflow, Interac account type, language and time
     * zone are added whatever the kind.
     */
    public synchronized BackendExecuteTransactionPayloadDTO createExecuteTransactionDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        BackendExecuteTransactionPayloadDTO transactionPayloadDTO = new BackendExecuteTransactionPayloadDTO();

        // Example: a swiped card gets card-present, DCC and surcharge blocks. A gift card gets
        // none of them and takes its reader from the gift-card branch below.
        if (!defaultPaymentDetails.isAlternativePaymentMethod() && !defaultPaymentDetails.isGiftCard()) {
            transactionPayloadDTO.setCardPresent(createExecuteTransactionCardPresentDTO(transaction));
            transactionPayloadDTO.setDcc(createDccStatusDTO(transaction));
            transactionPayloadDTO.setSurcharge(createSurchargeStatusDTO(transaction));
        }

        if (defaultPaymentDetails.isMoto()) {
            PaymentDetailsManualInputWrapper dataWrapper =
                    new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            // createAvsDetailsDTO never returns null, so MOTO payloads include an AVS object even
            // when no AVS data was captured.
            BackendAvsDetailsDTO backendAvsDetailsDto = createAvsDetailsDTO(dataWrapper.getAvsDetails());
            transactionPayloadDTO.setAvs(backendAvsDetailsDto);
        }

        if (defaultPaymentDetails.isEbt()) {
            transactionPayloadDTO.setEbtDetails(ebtMapper.createEbtData(transaction));
        }

        if (defaultPaymentDetails.isAlternativePaymentMethod()) {
            transactionPayloadDTO.setAlternativePaymentMethod(createTransactionAlternativePaymentMethodDTO(accountParameters));
        }

        if (transaction.getWorkflow() != TransactionWorkflowType.UNKNOWN) {
            transactionPayloadDTO.setWorkflow(MapperExtensionsKt.toBackendTransactionWorkflowTypeDTO(transaction.getWorkflow()));
        }

        if (defaultPaymentDetails.isGiftCard()) {
            transactionPayloadDTO.setGiftCard(giftCardMapper.createGiftCardData(transaction));
            transactionPayloadDTO.setEncryptedData(encryptedDataMapper.createEncryptedData(transaction));
            transactionPayloadDTO.setReader(createBackendReaderDataDTO(transaction.getAccessoryDetails()));
        }

        if (transaction.getInteracAccountType() != null) {
            // The enum constant name is sent as the account type string.
            transactionPayloadDTO.setInteracAccountType(transaction.getInteracAccountType().name());
        }

        if (transaction.getSelectedLanguage() != null) {
            // toLanguageTag gives a BCP 47 tag; for example, a German locale gives de.
            transactionPayloadDTO.setSelectedLanguage(transaction.getSelectedLanguage().toLanguageTag());
        }

        TimeZone timeZone = transaction.getCreatedTimeZone();
        // Uses the created time zone, like the lookup and create-and-execute payloads.
        transactionPayloadDTO.setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(timeZone));

        // The manual application selection is always set, even when null.
        String aidSelection = defaultPaymentDetails.getManualApplicationSelection();
        transactionPayloadDTO.setShopperAidSelection(aidSelection);

        return transactionPayloadDTO;
    }

    /**
     * Returns null, which leaves DCC out of the payload, when there are no DCC details or their
     * status is NOT_AVAILABLE. Otherwise only the status details are sent.
     */
    private BackendDccStatusDTO createDccStatusDTO(DefaultTransaction transaction) {
        if (transaction.getDccDetails() == null || transaction.getDccDetails().getStatus() == DccStatus.NOT_AVAILABLE) {
            return null;
        }

        BackendDccStatusDTO dccStatusDTO = new BackendDccStatusDTO();
        dccStatusDTO.setStatusDetails(MapperExtensionsKt.toBackendDccStatusDetailsDTO(transaction.getDccDetails().getStatusDetails()));

        return dccStatusDTO;
    }

    /**
     * Same rule for surcharge, except that the NOT_AVAILABLE test is on the status details, not on
     * a status.
     */
    private BackendSurchargeStatusDTO createSurchargeStatusDTO(DefaultTransaction transaction) {
        if (transaction.getSurchargeDetails() == null || transaction.getSurchargeDetails().getStatusDetails() == SurchargeStatusDetails.NOT_AVAILABLE) {
            return null;
        }

        BackendSurchargeStatusDTO surchargeStatusDTO = new BackendSurchargeStatusDTO();
        surchargeStatusDTO.setStatusDetails(MapperExtensionsKt.toBackendSurchargeStatusDetailsDTO(transaction.getSurchargeDetails().getStatusDetails()));

        return surchargeStatusDTO;
    }

    /**
     * Fills mode, scheme, cardholder presence for MOTO, verification method, bypassed methods,
     * reader and card data. Mode and scheme are left out when UNKNOWN, unlike the lookup path. The
     * payment details must be DefaultPaymentDetails, and accessory details must be present for the
     * reader block.
     */
    public synchronized BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(DefaultTransaction transaction) {
        BackendExecuteTransactionCardPresentDTO backendExecuteTransactionCardPresentDTO = new BackendExecuteTransactionCardPresentDTO();

        backendExecuteTransactionCardPresentDTO.setMode(getSourceString(transaction.getPaymentDetails()));
        backendExecuteTransactionCardPresentDTO.setPaymentScheme(getSchemeString(transaction.getPaymentDetails()));

        if (transaction.getPaymentDetails() instanceof DefaultPaymentDetails) {
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

            if (paymentDetails.getMotoType() != null) {
                // Mail and telephone orders map to the matching presence type. Any other MOTO type
                // gives null, which is then set as the presence.
                CardHolderPresenceType cardHolderPresenceType = getCardHolderPresenceType(paymentDetails.getMotoType());
                backendExecuteTransactionCardPresentDTO.setCardHolderPresence(cardHolderPresenceType);
            }
        }

        // The detailed verification is serialized only when present; otherwise the verification
        // method stays unset.
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
        if (customerVerificationDetailed != null) {
            backendExecuteTransactionCardPresentDTO.setVerificationMethod(PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().serialize(customerVerificationDetailed));
        }

        Set<BypassedVerificationMethod> bypassedVerificationMethods = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getBypassedVerificationMethods();
        // Bypassed methods are serialized into a HashSet, so the order sent need not match the
        // input. A null or empty set sends nothing.
        if (bypassedVerificationMethods != null && bypassedVerificationMethods.size() != 0) {
            Set<String> bypassedVerificationMethodsSerialized = new HashSet<>();
            for (BypassedVerificationMethod bypassedVerificationMethod : bypassedVerificationMethods) {
                bypassedVerificationMethodsSerialized.add(BypassedVerificationMethodSerializer.getInstance().serialize(bypassedVerificationMethod));
            }
            backendExecuteTransactionCardPresentDTO.setBypassedVerificationMethods(bypassedVerificationMethodsSerialized);
        }

        // The reader block is built for every card-present payload, so accessory details are
        // required on this path.
        backendExecuteTransactionCardPresentDTO.setReader(createExecuteTransactionReaderDataDTO(transaction.getAccessoryDetails()));
        populateCardDataIntoExecuteTransactionCardPresentDTO(backendExecuteTransactionCardPresentDTO, transaction);

        return backendExecuteTransactionCardPresentDTO;
    }

    /**
     * Sends card data to the source-specific filler.
     */
    private synchronized void populateCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO backendExecuteTransactionCardPresentDTO, DefaultTransaction transaction) {
        // Without a source, no card data is filled, though mode and the fields above are already
        // set.
        if (transaction.getPaymentDetails().getSource() == null) {
            return;
        }
        // MANUAL and UNKNOWN share the manual path. Sources not listed add no card data.
        switch (transaction.getPaymentDetails().getSource()) {
            case MANUAL:
            case UNKNOWN:
                populateManualCardDataIntoExecuteTransactionCardPresentDTO(backendExecuteTransactionCardPresentDTO, transaction);
                break;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                populateMagstripeCardDataIntoExecuteTransactionCardPresentDTO(backendExecuteTransactionCardPresentDTO, transaction);
                break;
            case ICC:
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                populateIccCardDataIntoExecuteTransactionCardPresentDTO(backendExecuteTransactionCardPresentDTO, transaction);
                break;
        }

    }

    /**
     * Manual entry sends SRED, masked PAN and expiry month and year from the card data. Without
     * card data, nothing is added.
     */
    private void populateManualCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO backendExecuteTransactionCardPresentDTO, DefaultTransaction transaction) {
        PaymentDetailsManualInputWrapper dataWrapper =
                new PaymentDetailsManualInputWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        DefaultCardData cardData = dataWrapper.getCardData();
        if (cardData == null) {
            return;
        }

        backendExecuteTransactionCardPresentDTO.setSred(createExecuteTransactionEncryptedDataDTO(cardData.getSred(), cardData.getKsn()));
        backendExecuteTransactionCardPresentDTO.setMaskedAccountNumber(cardData.getMaskedPan());
        backendExecuteTransactionCardPresentDTO.setExpiryMonth(cardData.getExpiryMonth());
        backendExecuteTransactionCardPresentDTO.setExpiryYear(cardData.getExpiryYear());
    }

    /**
     * SRED data is always sent when magstripe information exists. PIN and MAC blocks follow only
     * when both their data and KSN are present.
     */
    private synchronized void populateMagstripeCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO backendExecuteTransactionCardPresentDTO, DefaultTransaction transaction) {
        PaymentDetailsMagstripeWrapper dataWrapper =
                new PaymentDetailsMagstripeWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        MagstripeInformation magstripeInformation = dataWrapper.getMagstripeInformation();
        if (magstripeInformation == null) {
            return;
        }

        backendExecuteTransactionCardPresentDTO.setSred(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getSredData(), magstripeInformation.getSredKSN()));

        // Example: PIN data with no PIN KSN sends no PIN block at all, rather than a half-filled
        // one.
        if (magstripeInformation.getPinData() != null && magstripeInformation.getPinKSN() != null) {
            backendExecuteTransactionCardPresentDTO.setPin(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getPinData(), magstripeInformation.getPinKSN()));
        }

        if (magstripeInformation.getMacData() != null && magstripeInformation.getMacKSN() != null) {
            backendExecuteTransactionCardPresentDTO.setMac(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getMacData(), magstripeInformation.getMacKSN()));
        }

        // A fallback reason is sent only for fallback swipes, and only when it is known. Example:
        // a fallback source with an UNKNOWN reason sends no reason, and a plain magstripe swipe
        // never sends one.
        boolean isFallback = transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
        PaymentDetailsFallbackReason fallbackReason = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getFallbackReason();
        if (isFallback && fallbackReason != PaymentDetailsFallbackReason.UNKNOWN) {
            backendExecuteTransactionCardPresentDTO.setFallbackReason(PaymentDetailsFallbackReasonSerializer.getInstance().serialize(fallbackReason));
        }

        // Masked account and masked track 2 come from the same magstripe information as the SRED
        // block.
        backendExecuteTransactionCardPresentDTO.setMaskedAccountNumber(magstripeInformation.getMaskedAccountNumber());
        backendExecuteTransactionCardPresentDTO.setMaskedTrack2(magstripeInformation.getMaskedTrack2());
    }

    /**
     * The same SRED, PIN and MAC rules as for magstripe apply here. ICC cryptogram data is added
     * first, before the information check.
     */
    private synchronized void populateIccCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO backendExecuteTransactionCardPresentDTO, DefaultTransaction transaction) {
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // Set before the null check below, so cryptograms are sent even when ICC information is
        // missing.
        backendExecuteTransactionCardPresentDTO.setIccData(createExecuteTransactionIccDataDTO(paymentDetailsIccWrapper));
        IccInformation iccInformation = paymentDetailsIccWrapper.getIccInformation();

        if (iccInformation == null) {
            return;
        }

        backendExecuteTransactionCardPresentDTO.setSred(createExecuteTransactionEncryptedDataDTO(iccInformation.getSredData(), iccInformation.getSredKSN()));

        if (iccInformation.getPinData() != null && iccInformation.getPinKSN() != null) {
            backendExecuteTransactionCardPresentDTO.setPin(createExecuteTransactionEncryptedDataDTO(iccInformation.getPinData(), iccInformation.getPinKSN()));
        }

        if (iccInformation.getMacData() != null && iccInformation.getMacKSN() != null) {
            backendExecuteTransactionCardPresentDTO.setMac(createExecuteTransactionEncryptedDataDTO(iccInformation.getMacData(), iccInformation.getMacKSN()));
        }

        backendExecuteTransactionCardPresentDTO.setMaskedAccountNumber(iccInformation.getMaskedAccountNumber());
        backendExecuteTransactionCardPresentDTO.setMaskedTrack2(iccInformation.getMaskedTrack2());
    }

    /**
     * Serializes the ARQC, AAC and TC cryptogram objects to hex; ARPC is not included here. Each
     * field is set only when serialization gives bytes.
     */
    private synchronized BackendExecuteTransactionIccDataDTO createExecuteTransactionIccDataDTO(PaymentDetailsIccWrapper paymentDetailsIccWrapper) {
        BackendExecuteTransactionIccDataDTO backendExecuteTransactionIccDataDTO = new BackendExecuteTransactionIccDataDTO();

        byte[] serializedArqcTlvObjects = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataArqc());

        if (serializedArqcTlvObjects != null) {
            backendExecuteTransactionIccDataDTO.setArqc(ByteHelper.toHexShortString(serializedArqcTlvObjects));
        }

        byte[] serializedAacTlvObjects = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataAac());

        if (serializedAacTlvObjects != null) {
            backendExecuteTransactionIccDataDTO.setAac(ByteHelper.toHexShortString(serializedAacTlvObjects));
        }

        byte[] serializedTcTlvObjects = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataTc());

        if (serializedTcTlvObjects != null) {
            backendExecuteTransactionIccDataDTO.setTc(ByteHelper.toHexShortString(serializedTcTlvObjects));
        }

        return backendExecuteTransactionIccDataDTO;
    }


    /**
     * The serial number is always sent.
     */
    private synchronized BackendExecuteTransactionReaderDataDTO createExecuteTransactionReaderDataDTO(AccessoryDetails accessoryDetails) {
        BackendExecuteTransactionReaderDataDTO backendExecuteTransactionReaderDataDTO = new BackendExecuteTransactionReaderDataDTO();

        DefaultAccessoryDetails defaultAccessoryDetails = (DefaultAccessoryDetails) accessoryDetails;
        backendExecuteTransactionReaderDataDTO.setSerialNumber(defaultAccessoryDetails.getSerialNumber());

        // The serialized accessory type is sent, except for MOCK accessories, where the raw type
        // string stored in the details is sent instead.
        if (defaultAccessoryDetails.getAccessoryType() != AccessoryType.MOCK) {
            backendExecuteTransactionReaderDataDTO.setType(AccessoryTypeSerializer.getInstance().serialize(defaultAccessoryDetails.getAccessoryType()));
        } else {
            backendExecuteTransactionReaderDataDTO.setType(defaultAccessoryDetails.getType());
        }

        return backendExecuteTransactionReaderDataDTO;
    }

    /**
     * Pairs encrypted data with the KSN used for it. Either may be null and is copied as given.
     */
    private synchronized BackendExecuteTransactionEncryptedDataDTO createExecuteTransactionEncryptedDataDTO(String data, String displayKsn) {
        BackendExecuteTransactionEncryptedDataDTO dataDTO = new BackendExecuteTransactionEncryptedDataDTO();
        dataDTO.setData(data);
        dataDTO.setKsn(displayKsn);

        return dataDTO;
    }

    /**
     * Builds a void or finalize payload around a new, empty transaction DTO. With
     * createEncryptedData set, the transaction must have status details and is a
     * DefaultTransaction, since its encrypted data is built by the mapper. Receipt details are
     * always converted, so the transaction must have them too.
     */
    public synchronized BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOFromTransaction(BaseTransaction transaction, boolean createEncryptedData) {
        BackendVoidFinalizeTransactionPayloadDTO payloadDTO = new BackendVoidFinalizeTransactionPayloadDTO();
        payloadDTO.setTransaction(new BackendTransactionDTO());

        // With the flag set, the reason comes from the status details code and encrypted card data
        // is attached. The same flag later chooses AAC plus ARQC over TC in the payment details.
        if (createEncryptedData) {
            payloadDTO.setReason(TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode()));
            payloadDTO.getTransaction().setEncryptedData(createSredDataDTO(transaction));
        }

        // The cast requires a DefaultTransaction, and createBackendReceiptDetailsDTO reads the
        // receipt details without a null check.
        BackendReceiptDetailsDTO backendReceiptDetailsDto = createBackendReceiptDetailsDTO(((DefaultTransaction) transaction).getReceiptDetails());
        payloadDTO.getTransaction().setReceiptDetails(backendReceiptDetailsDto);

        BackendPaymentDetailsDTO backendPaymentDetailsDto = createBackendPaymentDetailsDTO(transaction.getPaymentDetails(), createEncryptedData);
        payloadDTO.getTransaction().setPaymentDetails(backendPaymentDetailsDto);

        TimeZone timeZone = transaction.getCreatedTimeZone();
        payloadDTO.getTransaction().setLocalTimeZone(TimeHelper.getTimeZoneFromCreatedTimeZone(timeZone));

        return payloadDTO;
    }

    /**
     * Hands off to the encrypted-data mapper; the cast requires a DefaultTransaction.
     */
    private synchronized BackendEncryptedDataDTO createSredDataDTO(BaseTransaction transaction) {
        return encryptedDataMapper.createEncryptedData((DefaultTransaction) transaction);
    }

    /**
     * Payload carrying only the serialized reason code. No transaction block is created.
     */
    public synchronized BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(TransactionStatusDetailsCodes reason) {
        BackendVoidFinalizeTransactionPayloadDTO payloadDTO = new BackendVoidFinalizeTransactionPayloadDTO();
        payloadDTO.setReason(TransactionStatusDetailsCodesSerializer.getInstance().serialize(reason));
        return payloadDTO;
    }

    /**
     * Builds a capture payload from the caller's parameters.
     */
    public synchronized BackendCaptureTransactionPayloadDTO createCaptureTransactionPayloadDTOFromTransactionParameters(TransactionParameters transactionParameters) {
        BackendCaptureTransactionPayloadDTO captureTransactionPayloadDTO = new BackendCaptureTransactionPayloadDTO();

        // Amount and currency are sent together or not at all. If either is missing, both are left
        // out.
        if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
            captureTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
            captureTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        }

        return captureTransactionPayloadDTO;
    }

    /**
     * Same amount-and-currency rule as capture: both present, or neither sent.
     */
    public synchronized BackendTipAdjustTransactionPayloadDTO createTipAdjustTransactionPayloadDTOFromTransactionParameters(TransactionParameters transactionParameters) {
        BackendTipAdjustTransactionPayloadDTO tipAdjustTransactionPayloadDTO = new BackendTipAdjustTransactionPayloadDTO();

        if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
            tipAdjustTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
            tipAdjustTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        }

        return tipAdjustTransactionPayloadDTO;
    }

    /**
     * Model is the serialized accessory type, and the serial comes from the accessory details.
     */
    public BackendProvisionAccessoryPayloadDTO createProvisionAccessoryPayloadDTO(Accessory accessory) {
        BackendProvisionAccessoryPayloadDTO payloadDTO = new BackendProvisionAccessoryPayloadDTO();
        payloadDTO.setModel(AccessoryTypeSerializer.getInstance().serialize(accessory.getType()));
        payloadDTO.setSerialNo(accessory.getAccessoryDetails().getSerialNumber());
        return payloadDTO;
    }

    /**
     * Assembles a metrics report from the profiler: status, status details, reference timestamp
     * and phone info, then the trace points. After that come the optional accessory, transaction,
     * tipping and provider sections, memory usage and SDK details.
     */
    public synchronized BackendMetricsDTO createBackendMetricsDTO(Profiler profiler) {
        BackendMetricsDTO metricsDTO = new BackendMetricsDTO();

        metricsDTO.setStatus(profiler.getStatus().name());
        metricsDTO.setStatusDetails(profiler.getStatusDetails());
        metricsDTO.setReference(profiler.getReferenceTimestamp());
        metricsDTO.setPhone(profiler.getPhoneInfo());

        // One trace point per profile item, in the profiler's order. Category and action are sent
        // by enum name.
        for (Profiler.ProfilerItem profilerItem : profiler.getProfileItems()) {
            metricsDTO.addTracepoint(new BackendMetricsDTO.TracePoint(profilerItem.getCategory().name(), profilerItem.getAction().name(), profilerItem.getTimepoint(), profilerItem.getError(), profilerItem.getInfo()));
        }

        Accessory accessory = profiler.getAccessory();
        if (accessory != null) {
            // The accessory section uses the type's toString, the profiler's accessory identifier
            // and a fixed connection-type string from connectionTypeToString.
            metricsDTO.setAccessory(new BackendMetricsDTO.Accessory(accessory.getAccessoryDetails().getSerialNumber(),
                    accessory.getType().toString(),
                    profiler.getAccessoryIdentifier(),
                    connectionTypeToString(accessory.getAccessoryParameters().getAccessoryConnectionType())));
        }

        BaseTransaction transaction = profiler.getTransaction();
        if (transaction != null) {
            metricsDTO.setTransaction(new BackendMetricsDTO.Transaction(transaction.getIdentifier(), transaction.getSessionIdentifier()));

            // Tipping is recorded only for transactions that carry tipping parameters.
            TippingParameters tippingParameters = transaction.getTippingParameters();
            if (tippingParameters != null) {
                metricsDTO = tippingToMetrics(metricsDTO, tippingParameters);
            }
        }

        // The profiler must have a provider; only its options may be missing.
        ProviderOptions providerOptions = profiler.getProvider().getProviderOptions();
        if (providerOptions != null) {
            metricsDTO.setProvider(new BackendMetricsDTO.Provider(providerOptions.getProviderMode().toString(), providerOptions.getMerchantIdentifier()));
        }

        // Used and free memory are taken as the profiler reports them.
        metricsDTO.setMemoryUsage(new BackendMetricsDTO.MemoryUsage(profiler.getUsedMemory(), profiler.getFreeMemory()));

        List<String> featureToggles = profiler.getFeatureToggles();
        String integrationType = integrationTypeToString(profiler.getIntegrationType());

        // Feature toggles are passed as given, and the integration type as a fixed string.
        metricsDTO.setSdkDetails(new BackendMetricsDTO.SdkDetails(featureToggles, integrationType));

        return metricsDTO;
    }

    /**
     * Classifies tipping parameters by testing the subclasses in order: Normal, Total, Percentage,
     * Fixed, PercentageChoice. Only the fields that kind has are filled. The confirmation-screen
     * flag is set for every kind before the tests.
     */
    private BackendMetricsDTO tippingToMetrics(BackendMetricsDTO backendMetricsDTO, TippingParameters tippingParameters) {
        String tipping;
        TippingParametersDTO parametersDTO = new TippingParametersDTO();

        parametersDTO.setShowTotalAmountConfirmationScreen(tippingParameters.isShowTotalAmountConfirmationScreen());

        // Normal and Total share the basic fields; Total adds its zero-amount rule on top.
        if (tippingParameters instanceof TippingParameters.BasicTippingParameters.Normal) {
            tipping = "NORMAL";
            parametersDTO = addTippingParametersTippingNormal((TippingParameters.BasicTippingParameters) tippingParameters, parametersDTO);
        } else if (tippingParameters instanceof TippingParameters.BasicTippingParameters.Total) {
            tipping = "TOTAL";
            parametersDTO = addTippingParametersTippingNormal((TippingParameters.BasicTippingParameters) tippingParameters, parametersDTO);
            // Only Total has this flag, so it is set after the shared basic fields.
            parametersDTO.setZeroAmountDefaultsToTransactionAmount(((TippingParameters.BasicTippingParameters.Total) tippingParameters).isZeroAmountDefaultsToTransactionAmount());
        } else if (tippingParameters instanceof TippingParameters.Percentage) {
            tipping = "PERCENTAGE";
            TippingParameters.Percentage percentage = (TippingParameters.Percentage) tippingParameters;
            parametersDTO.setMinPercentage(percentage.getMinPercentage());
            parametersDTO.setMaxPercentage(percentage.getMaxPercentage());
        } else if (tippingParameters instanceof TippingParameters.Fixed) {
            tipping = "FIXED";
            TippingParameters.Fixed paramsAsPercentage = (TippingParameters.Fixed) tippingParameters;
            parametersDTO.setFixedPercentage(paramsAsPercentage.getFixedPercentage());
        } else if (tippingParameters instanceof TippingParameters.PercentageChoice) {
            tipping = "PERCENTAGE_CHOICE";
            TippingParameters.PercentageChoice percentageChoice = (TippingParameters.PercentageChoice) tippingParameters;
            parametersDTO.setPercentage1(percentageChoice.getPercentage1());
            parametersDTO.setPercentage2(percentageChoice.getPercentage2());
            parametersDTO.setPercentage3(percentageChoice.getPercentage3());
            // Percentage choice adds its three preset percentages, then the basic fields of its
            // custom parameters.
            parametersDTO = addTippingParametersTippingNormal(percentageChoice.getCustomParameters(), parametersDTO);
        } else {
            // Any other kind is logged and reported as UNKNOWN, with only the confirmation-screen
            // flag filled.
            Log.w(TAG, "Tipping parameters type is not handled: " + tippingParameters);
            tipping = "UNKNOWN";
        }

        backendMetricsDTO.setTipping(new BackendMetricsDTO.Tipping(tipping, parametersDTO));
        return backendMetricsDTO;
    }

    /**
     * Suggested and maximum tip each fill either an amount or a percentage field, depending on
     * their subtype. A value of neither subtype, or null, fills neither field, because instanceof
     * is false for null.
     */
    private TippingParametersDTO addTippingParametersTippingNormal(TippingParameters.BasicTippingParameters basicParameters, TippingParametersDTO parametersDTO) {
        AmountOrPercentage suggestedTip = basicParameters.getSuggestedTip();
        if (suggestedTip instanceof AmountOrPercentage.Amount) {
            parametersDTO.setSuggestedTipAmount(((AmountOrPercentage.Amount) suggestedTip).getAmount());
        } else if (suggestedTip instanceof AmountOrPercentage.Percentage) {
            parametersDTO.setSuggestedTipPercentage(((AmountOrPercentage.Percentage) suggestedTip).getPercentage());
        }

        AmountOrPercentage maxTip = basicParameters.getMaxTip();
        if (maxTip instanceof AmountOrPercentage.Amount) {
            parametersDTO.setMaxTipAmount(((AmountOrPercentage.Amount) maxTip).getAmount());
        } else if (maxTip instanceof AmountOrPercentage.Percentage) {
            parametersDTO.setMaxTipPercentage(((AmountOrPercentage.Percentage) maxTip).getPercentage());
        }

        // Digit counts and the add-tip confirmation flag are copied for every kind that uses basic
        // parameters.
        parametersDTO.setFractionDigits(basicParameters.getFractionDigits());
        parametersDTO.setDecimalDigits(basicParameters.getIntegerDigits());
        parametersDTO.setShowAddTipConfirmationScreen(basicParameters.isShowAddTipConfirmationScreen());

        return parametersDTO;
    }

    /**
     * Fixed strings for the metrics report. External accessory is reported as BLUETOOTH and serial
     * port as SERIAL. Any type not listed becomes UNKNOWN.
     */
    private static String connectionTypeToString(final AccessoryConnectionType accessoryConnectionType) {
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
     * The listed integration types keep their names; every other type is reported as
     * ANDROID_CUSTOM.
     */
    private static String integrationTypeToString(final Profiler.IntegrationType integrationType) {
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
     * Copies the authorization code onto the outer DTO and the application data onto a new EMV
     * block, the reverse of createReceiptDetailsFromDTO.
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
     * Builds payment details for a request. First come the verification type and, when a signature
     * is required, the signature block. Masked track 2 and account come from ICC information when
     * the source has ICC data, otherwise from magstripe information. The createEncryptedData flag
     * chooses between AAC plus ARQC with source and scheme, and TC alone.
     */
    public synchronized BackendPaymentDetailsDTO createBackendPaymentDetailsDTO(PaymentDetails paymentDetails, boolean createEncryptedData) {
        BackendPaymentDetailsDTO paymentDetailsDTO = new BackendPaymentDetailsDTO();

        if (paymentDetails.getCustomerVerification() != null) {
            BackendCustomerVerificationDTO backendCustomerVerificationDTO = new BackendCustomerVerificationDTO();
            backendCustomerVerificationDTO.setType(PaymentDetailsCustomerVerificationSerializer.getInstance().serialize(paymentDetails.getCustomerVerification()));
            paymentDetailsDTO.setCustomerVerification(backendCustomerVerificationDTO);

            Boolean requiresSignature = ((DefaultPaymentDetails) paymentDetails).requiresSignature();
            if (requiresSignature) {
                BackendCustomerVerificationSignatureDTO backendCustomerVerificationSignatureDTO = new BackendCustomerVerificationSignatureDTO();
                PaymentDetailsSignatureWrapper dataWrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) paymentDetails);
                // The signature bytes are Base64-encoded; a missing signature leaves the image
                // null.
                backendCustomerVerificationSignatureDTO.setImage(dataWrapper.getSignature() != null ? Base64.encodeToString(dataWrapper.getSignature(), 2) : null);
                // Type mapping: UNKNOWN sends no type, SKIPPED is reported as ON_RECEIPT, and any
                // other type keeps its own name.
                if (dataWrapper.getType() != PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN) {
                    if (dataWrapper.getType() == PaymentDetailsSignatureWrapper.SignatureType.SKIPPED) {
                        backendCustomerVerificationSignatureDTO.setType(PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT.name());
                    } else {
                        backendCustomerVerificationSignatureDTO.setType(dataWrapper.getType().name());
                    }
                }
                // The signature block is attached only when it has an image or a type. A required
                // signature with neither sends no block.
                if (backendCustomerVerificationSignatureDTO.getImage() != null || backendCustomerVerificationSignatureDTO.getType() != null) {
                    backendCustomerVerificationDTO.setSignature(backendCustomerVerificationSignatureDTO);
                }
            }
        }

        // Sources without ICC data, manual ones included, fall through to the magstripe wrapper.
        // If it holds no information, nothing is set.
        if (((DefaultPaymentDetails) paymentDetails).sourceHasIccData()) {
            PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
            if (paymentDetailsIccWrapper.getIccInformation() != null) {
                paymentDetailsDTO.setMaskedTrack2(paymentDetailsIccWrapper.getIccInformation().getMaskedTrack2());
                paymentDetailsDTO.setMaskedAccount(paymentDetailsIccWrapper.getIccInformation().getMaskedAccountNumber());
            }
        } else {
            PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
            if (paymentDetailsMagstripeWrapper.getMagstripeInformation() != null) {
                paymentDetailsDTO.setMaskedTrack2(paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedTrack2());
                paymentDetailsDTO.setMaskedAccount(paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber());
            }
        }

        // A separate ICC wrapper supplies cryptograms whatever the source, so a magstripe payment
        // still reads whatever cryptogram data is stored.
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) paymentDetails);
        BackendPaymentDetailsIccDataDTO backendPaymentDetailsIccDataDTO = new BackendPaymentDetailsIccDataDTO();

        // With encrypted data, AAC and ARQC are sent along with the source and scheme strings,
        // which are null when UNKNOWN.
        if (createEncryptedData) {
            byte[] serializedAacTlvObjects = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataAac());
            if (serializedAacTlvObjects != null) {
                backendPaymentDetailsIccDataDTO.setAac(ByteHelper.toHexShortString(serializedAacTlvObjects));
            }

            byte[] serializedArqcTlvObjects = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataArqc());
            if (serializedArqcTlvObjects != null) {
                backendPaymentDetailsIccDataDTO.setArqc(ByteHelper.toHexShortString(serializedArqcTlvObjects));
            }

            paymentDetailsDTO.setSource(getSourceString(paymentDetails));
            paymentDetailsDTO.setScheme(getSchemeString(paymentDetails));
        } else {
            // Without encrypted data, only the TC is sent, and only when one exists.
            if (paymentDetailsIccWrapper.getDataTc() != null) {
                byte[] serializedTcTlvObjects = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataTc());
                if (serializedTcTlvObjects != null) {
                    backendPaymentDetailsIccDataDTO.setTc(ByteHelper.toHexShortString(serializedTcTlvObjects));
                }
            }
        }

        final AdditionalCustomerVerification additionalCVM = ((DefaultPaymentDetails) paymentDetails).getAdditionalCustomerVerification();
        // Additional verification is sent as its toString value, or null when absent.
        paymentDetailsDTO.setAdditionalCustomerVerification(additionalCVM != null ? additionalCVM.toString(): null);

        // The ICC data block is always attached, even when none of its fields was set.
        paymentDetailsDTO.setIccData(backendPaymentDetailsIccDataDTO);

        return paymentDetailsDTO;
    }

    /**
     * A null or UNKNOWN source gives null, so the field is left out; other sources use the source
     * serializer.
     */
    private String getSourceString(PaymentDetails paymentDetails) {
        PaymentDetailsSource paymentDetailsSource = paymentDetails.getSource();

        if (paymentDetailsSource == null || paymentDetailsSource.equals(PaymentDetailsSource.UNKNOWN)) {
            return null;
        } else {
            return PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetailsSource);
        }
    }

    /**
     * A null or UNKNOWN scheme gives null; other schemes use the scheme serializer, unlike
     * createPaymentDetailsSchemeString, which sends UNKNOWN as text.
     */
    private String getSchemeString(PaymentDetails paymentDetails) {
        PaymentDetailsScheme paymentDetailsScheme = paymentDetails.getScheme();

        if (paymentDetailsScheme == null || paymentDetailsScheme.equals(PaymentDetailsScheme.UNKNOWN)) {
            return null;
        } else {
            return PaymentDetailsSchemeSerializer.getInstance().serialize(paymentDetailsScheme);
        }
    }

    /**
     * Converts whitelisted readers, keeping input order in a LinkedHashSet; a null list gives an
     * empty set. Each entry needs a details block, whose serial number and transaction counter
     * start the accessory. Software, configuration and firmware requirements come from their file
     * maps. Terminal IDs, encryption and update status and required encryptions complete the
     * entry.
     */
    public synchronized Set<WhitelistAccessory> createWhitelistAccessoriesFromBackendWhitelistReadersDTO(List<BackendWhitelistReaderDTO> backendWhitelistReaderDTOs) {
        Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();
        if (backendWhitelistReaderDTOs == null) {
            return whitelistAccessories;
        }
        for (BackendWhitelistReaderDTO backendWhitelistReaderDTO : backendWhitelistReaderDTOs) {
            String accessoryIdentifier = backendWhitelistReaderDTO.getIdentifier();
            String whitelistStatus = backendWhitelistReaderDTO.getStatus();

            // The model string is deserialized to an accessory type, and identifier and status are
            // kept as strings.
            AccessoryType accessoryType = AccessoryTypeSerializer.getInstance().deserialize(backendWhitelistReaderDTO.getModel());
            BackendWhitelistReaderDetailsDTO detailsDTO = backendWhitelistReaderDTO.getDetails();
            String serialNumber = detailsDTO.getSerialNo();
            String transactionCount = detailsDTO.getTransactionCounter();

            // The fifth constructor argument is null, and the software version is set afterwards,
            // only when present.
            WhitelistAccessory whitelistAccessory = new WhitelistAccessory(serialNumber, whitelistStatus, accessoryIdentifier, accessoryType, null, transactionCount);
            // The software version is set whenever it is present, with files optional.
            // Configuration and firmware below set their version only when a file map exists.
            if (detailsDTO.getRequiredSoftware() != null && detailsDTO.getRequiredSoftware().getVersion() != null) {
                whitelistAccessory.setSoftwareVersion(detailsDTO.getRequiredSoftware().getVersion());
                // if there are files, add
                if (detailsDTO.getRequiredSoftware().getFiles() != null) {
                    List<WhitelistAccessoryRequirement> requirements = createWhitelistAccessoryRequirementsFromBackendDTO(detailsDTO.getRequiredSoftware().getFiles());
                    if (requirements != null) {
                        for (WhitelistAccessoryRequirement whitelistAccessoryRequirement : requirements) {
                            whitelistAccessory.addSoftwareRequirement(whitelistAccessoryRequirement);
                        }
                    }
                }
            }
            // Configuration and firmware follow the same pattern: version and requirements are
            // taken only when a file map is present.
            if (detailsDTO.getRequiredConfiguration() != null) {
                if (detailsDTO.getRequiredConfiguration().getFiles() != null) {
                    whitelistAccessory.setConfigurationVersion(detailsDTO.getRequiredConfiguration().getVersion());
                    List<WhitelistAccessoryRequirement> requirements = createWhitelistAccessoryRequirementsFromBackendDTO(detailsDTO.getRequiredConfiguration().getFiles());
                    if (requirements != null) {
                        for (WhitelistAccessoryRequirement whitelistAccessoryRequirement : requirements) {
                            whitelistAccessory.addConfigRequirement(whitelistAccessoryRequirement);
                        }
                    }
                }
            }
            if (detailsDTO.getRequiredFirmware() != null) {
                if (detailsDTO.getRequiredFirmware().getFiles() != null) {
                    whitelistAccessory.setFirmwareVersion(detailsDTO.getRequiredFirmware().getVersion());
                    List<WhitelistAccessoryRequirement> requirements = createWhitelistAccessoryRequirementsFromBackendDTO(detailsDTO.getRequiredFirmware().getFiles());
                    if (requirements != null) {
                        for (WhitelistAccessoryRequirement whitelistAccessoryRequirement : requirements) {
                            whitelistAccessory.addFirmwareRequirement(whitelistAccessoryRequirement);
                        }
                    }
                }
            }
            if (detailsDTO.getTerminalIds() != null) {
                Map<PaymentDetailsScheme, String> terminalIds = new HashMap<>();
                // Keys are scheme strings deserialized to schemes. If two strings map to the same
                // scheme, the later one in map iteration order wins.
                for (Map.Entry<String, String> identifier : detailsDTO.getTerminalIds().entrySet()) {
                    terminalIds.put(
                            PaymentDetailsSchemeSerializer.getInstance().deserialize(identifier.getKey()),
                            identifier.getValue()
                    );
                }
                whitelistAccessory.setTerminalIds(terminalIds);
            }
            String encryptionStatus = detailsDTO.getEncryptionStatus();
            whitelistAccessory.setEncryptionStatus(WhitelistAccessorySerializers.getEncryptionStatusSerializer().deserialize(encryptionStatus));
            String updateStatus = detailsDTO.getUpdateStatus();
            whitelistAccessory.setUpdateStatus(WhitelistAccessorySerializers.getUpdateStatusSerializer().deserialize(updateStatus));
            // Missing required encryptions become an empty set, never null.
            whitelistAccessory.setRequiredEncryption(createRequiredEncryptionsFromStrings(detailsDTO.getRequiredEncryption()));

            whitelistAccessories.add(whitelistAccessory);
        }
        return whitelistAccessories;
    }

    /**
     * Starts from an empty EnumSet, so duplicates collapse and iteration follows the enum's
     * declaration order.
     */
    private EnumSet<WhitelistAccessory.RequiredEncryption> createRequiredEncryptionsFromStrings(List<String> requiredEncryptions) {
        EnumSet<WhitelistAccessory.RequiredEncryption> encryptions = EnumSet.noneOf(WhitelistAccessory.RequiredEncryption.class);
        if (requiredEncryptions == null) {
            return encryptions;
        }

        for (String requiredEncryption : requiredEncryptions) {
            encryptions.add(WhitelistAccessorySerializers.getRequiredEncryptionSerializer().deserialize(requiredEncryption));
        }

        return encryptions;
    }

    /**
     * Copies the three certificates from the wrapper into one Certificate object, and the IKSN
     * next to it.
     */
    public synchronized BackendGenerateKeysAccessoryServicePayloadDTO createGenerateKeysAccessoryServicePayloadFromWrapper(AccessoryKeysWrapper accessoryKeysWrapper) {
        BackendGenerateKeysAccessoryServicePayloadDTO backendGenerateKeysAccessoryServicePayloadDTO = new BackendGenerateKeysAccessoryServicePayloadDTO();

        Certificate certificate = new Certificate();
        certificate.setProductSigning(accessoryKeysWrapper.getProductSigning());
        certificate.setTerminal(accessoryKeysWrapper.getTerminal());
        certificate.setTemporaryKeyLoading(accessoryKeysWrapper.getTemporaryKeyLoading());
        backendGenerateKeysAccessoryServicePayloadDTO.setCertificates(certificate);
        backendGenerateKeysAccessoryServicePayloadDTO.setIksn(accessoryKeysWrapper.getIksn());

        return backendGenerateKeysAccessoryServicePayloadDTO;
    }

    /**
     * Reads the HSM public key, then the SRED and PIN key blocks, each optional. Keys and the
     * terminal-management key and signature are Base64-decoded to bytes, while IKSNs stay strings.
     * The response's data block must be present.
     */
    public synchronized AccessoryKeys createAccessoryKeysFromGenerateAccessoryServiceResponse(BackendGenerateKeysAccessoryServiceResponseDTO backendGenerateKeysAccessoryServiceResponseDTO) {
        AccessoryKeys accessoryKeys = new AccessoryKeys();

        accessoryKeys.setHsmPublicKey(backendGenerateKeysAccessoryServiceResponseDTO.getData().getHsmPublicKey());

        KeyIksn sred = backendGenerateKeysAccessoryServiceResponseDTO.getData().getSred();
        if (sred != null) {
            // SRED and PIN blocks are handled the same way, each with its own optional
            // terminal-management part.
            accessoryKeys.setSredKey(Helper.decodeBase64AsBytes(sred.getKey()));
            accessoryKeys.setSredIksn(backendGenerateKeysAccessoryServiceResponseDTO.getData().getSred().getIksn());

            if (sred.getTerminalManagement() != null) {
                accessoryKeys.setSredTerminalManagementKey(Helper.decodeBase64AsBytes(sred.getTerminalManagement().getKey()));
                accessoryKeys.setSredTerminalManagementSignature(Helper.decodeBase64AsBytes(sred.getTerminalManagement().getSignature()));
            }
        }

        KeyIksn pin = backendGenerateKeysAccessoryServiceResponseDTO.getData().getPin();
        if (pin != null) {
            accessoryKeys.setPinKey(Helper.decodeBase64AsBytes(pin.getKey()));
            accessoryKeys.setPinIksn(backendGenerateKeysAccessoryServiceResponseDTO.getData().getPin().getIksn());

            if (pin.getTerminalManagement() != null) {
                accessoryKeys.setPinTerminalManagementKey(Helper.decodeBase64AsBytes(pin.getTerminalManagement().getKey()));
                accessoryKeys.setPinTerminalManagementSignature(Helper.decodeBase64AsBytes(pin.getTerminalManagement().getSignature()));
            }
        }

        return accessoryKeys;
    }

    /**
     * Turns the response's file map into accessory files, one per entry, keeping the name and data
     * buffer. The data block and its files map must be present.
     */
    public synchronized AccessoryKeys createAccessoryKeysFromGetKeysAccessoryServiceResponse(BackendGetKeysAccessoryServiceResponseDTO backendGetKeysAccessoryServiceResponseDTO) {
        AccessoryKeys accessoryKeys = new AccessoryKeys();

        List<AccessoryFile> accessoryFiles = new ArrayList<>();
        for (Map.Entry<String, BackendAccessoryFileDTO> files : backendGetKeysAccessoryServiceResponseDTO.getData().getFiles().entrySet()) {
            String name = files.getKey();
            MultiBuffer data = files.getValue().getData();

            accessoryFiles.add(new AccessoryFile(name, data));
        }

        accessoryKeys.setKeyFiles(accessoryFiles);

        return accessoryKeys;
    }

    /**
     * UNKNOWN always becomes the text UNKNOWN. Other schemes use their container key, and a scheme
     * without a key is logged and returned as null.
     */
    public synchronized String createPaymentDetailsSchemeString(final PaymentDetailsScheme paymentDetailsScheme) {
        if (PaymentDetailsScheme.UNKNOWN.equals(paymentDetailsScheme)) {
            return "UNKNOWN";
        } else {
            PaymentDetailsSchemesContainer schemeKeyContainer = new PaymentDetailsSchemesContainer(paymentDetailsScheme);
            String key = schemeKeyContainer.getKey();
            if (key == null) {
                Log.w(TAG, "no string representation for PaymentDetailsScheme " + paymentDetailsScheme);
            }
            return key;
        }
    }

    /**
     * Maps a backend error code to an ErrorType, always passing the backend's description along.
     * The error block and its code must be present, because they are read directly.
     */
    public synchronized MposError createMposError(BackendErrorDTO backendError) {

        String preMessage = "Creating MposError for backendError: " + backendError;

        // Several codes share a type; for example, 5154, 5030 and 5563 all give
        // SDK_FEATURE_NOT_ENABLED. Any code not listed gives SERVER_ERROR.
        switch (backendError.getError().getErrorCode()) {
            case "5100": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_INVALID_TRANSACTION_REQUEST, backendError.getError()
                        .getErrorDescription());
            }
            case "5176": {
                return new DefaultMposError(ErrorType.SERVER_OFFLINE_BATCH_MALFORMED, backendError.getError()
                        .getErrorDescription());
            }
            case "5154":
            case "5030":
            case "5563": {
                return new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED, backendError.getError()
                        .getErrorDescription());
            }
            case "5122": {
                return new DefaultMposError(ErrorType.SERVER_UNKNOWN_USERNAME, backendError.getError()
                        .getErrorDescription());
            }
            case "5001": {
                return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, backendError.getError()
                        .getErrorDescription());
            }
            case "5211":
            case "5148":
            case "5813": {
                return new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, backendError.getError()
                        .getErrorDescription());
            }
            case "5031": {
                return new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, backendError.getError()
                        .getErrorDescription());
            }
            case "5527":
            case "5529": {
                return new DefaultMposError(ErrorType.TRANSACTION_DECLINED, backendError.getError()
                        .getErrorDescription());
            }
            case "5541": {
                return new DefaultMposError(ErrorType.ACCESSORY_DEACTIVATED, backendError.getError()
                        .getErrorDescription());
            }
            case "5533": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_TIP_ALREADY_ADJUSTED, backendError.getError()
                        .getErrorDescription());
            }
            case "5534": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_TIP_AMOUNT_EXCEEDS, backendError.getError()
                        .getErrorDescription());
            }
            case "5532": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_TIP_CANNOT_BE_ADJUSTED, backendError.getError()
                        .getErrorDescription());
            }
            case "5528": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_PARTIAL_REFUND_UNAVAILABLE, backendError.getError()
                        .getErrorDescription());
            }
            case "5525": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_ALREADY_CAPTURED, backendError.getError()
                        .getErrorDescription());
            }
            case "5523": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_ALREADY_REFUNDED, backendError.getError()
                        .getErrorDescription());
            }
            case "5522": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_REFUNDED_WITH_WRONG_CURRENCY, backendError.getError()
                        .getErrorDescription());
            }
            case "5567": {
                return new DefaultMposError(ErrorType.TRANSACTION_ERROR_REFUND_NOT_SUPPORTED, backendError.getError()
                        .getErrorDescription());
            }
            case "5593": {
                return new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD, backendError.getError()
                        .getErrorDescription());
            }
            case "5592": {
                return new DefaultMposError(ErrorType.TRANSACTION_DECLINED_CAPTURE_EXCEEDS_AUTHORIZED, backendError.getError()
                        .getErrorDescription());
            }
            case "5591": {
                return new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_POSSIBLE, backendError.getError()
                        .getErrorDescription());
            }
            case "5201": {
                return new DefaultMposError(ErrorType.SERVER_PAYLOAD_EXCEEDED, backendError.getError()
                        .getErrorDescription());
            }
            case "5202": {
                return new DefaultMposError(ErrorType.SERVER_STOP_ACTION, backendError.getError()
                        .getErrorDescription());
            }
            // These two codes are listed but land on the default branch, so they give SERVER_ERROR
            // like any unknown code.
            case "5530":
            case "5526":
            default:
                return new DefaultMposError(ErrorType.SERVER_ERROR, backendError.getError()
                        .getErrorDescription());
        }
    }

    /**
     * One requirement per map entry, named by its key. Data, hashes and version are copied; the
     * signature is Base64-decoded to bytes. The list follows the map's iteration order.
     */
    public synchronized List<WhitelistAccessoryRequirement> createWhitelistAccessoryRequirementsFromBackendDTO(Map<String, BackendAccessoryFileDTO> requirementDTOs) {
        List<WhitelistAccessoryRequirement> requirements = new ArrayList<>();
        for (Map.Entry<String, BackendAccessoryFileDTO> requirementDTO : requirementDTOs.entrySet()) {
            WhitelistAccessoryRequirement requirement = new WhitelistAccessoryRequirement(requirementDTO.getKey());
            BackendAccessoryFileDTO fileDTO = requirementDTO.getValue();
            requirement.setData(fileDTO.getData());
            requirement.setMd5(fileDTO.getMd5());
            requirement.setSha256(fileDTO.getSha256());
            // The signature arrives as Base64 text and is stored as decoded bytes; the hashes are
            // kept as sent.
            requirement.setSignature(Helper.decodeBase64AsBytes(fileDTO.getSignature()));
            requirement.setVersion(fileDTO.getVersion());
            requirements.add(requirement);
        }
        return requirements;
    }

    /**
     * Converts processing options into a container; a null DTO gives an empty one. Default options
     * are keyed by source, and scheme options by scheme and source. Behaviours and features are
     * added after deserialization. AID constraints are converted only when present, while blocked
     * transaction types always get a map, which may be empty.
     */
    public synchronized ProcessingOptionsContainer createProcessingOptionsFromProcessingOptionsDTO(BackendProcessingOptionsDTO processingOptionsDTO) {
        ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
        if (processingOptionsDTO == null) {
            return processingOptionsContainer;
        }
        Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> defaultProcessingOptions = processingOptionsDTO.getDefaults();
        if (defaultProcessingOptions != null) {
            for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : defaultProcessingOptions.entrySet()) {
                PaymentDetailsSource source = PaymentDetailsSourceSerializer.getInstance().deserialize(entry.getKey());
                // Default options whose source string is not recognised are skipped.
                if (source != null) {
                    processingOptionsContainer.addDefaultProcessingOptions(source, createProcessingOptionsFromBackendProcessingOptionsDTO(entry.getValue()));
                }
            }
        }
        Map<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemesProcessingOptions = processingOptionsDTO.getSchemes();
        if (schemesProcessingOptions != null) {
            for (Map.Entry<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemeEntry : schemesProcessingOptions.entrySet()) {
                PaymentDetailsScheme scheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(schemeEntry.getKey());
                for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : schemeEntry.getValue().entrySet()) {
                    // Scheme entries are added with whatever the serializers return for their
                    // scheme and source strings.
                    processingOptionsContainer.addSchemeProcessingOptions(scheme, PaymentDetailsSourceSerializer.getInstance().deserialize(entry.getKey()), createProcessingOptionsFromBackendProcessingOptionsDTO(entry.getValue()));
                }
            }
        }
        if (processingOptionsDTO.getBehavior() != null) {
            for (String backendBehaviour : processingOptionsDTO.getBehavior()) {
                ProcessingOptions.Behavior behavior = ProcessingOptionsSerializers.getBehaviorSerializer().deserialize(backendBehaviour);
                // Unrecognised behaviours and features are dropped.
                if (behavior != null) {
                    processingOptionsContainer.addAccessoryBehavior(behavior);
                }
            }
        }
        if (processingOptionsDTO.getFeatures() != null) {
            for (String backendFeature : processingOptionsDTO.getFeatures()) {
                ProcessingOptions.Feature feature = ProcessingOptionsSerializers.getFeatureSerializer().deserialize(backendFeature);
                if (feature != null) {
                    processingOptionsContainer.addFeature(feature);
                }
            }
        }

        if (processingOptionsDTO.getAidConstraints() != null) {
            // Only called with a non-null constraints list; otherwise the container keeps its
            // default.
            processingOptionsContainer.setAidConstraints(aidConstraintsMapper.createPriorities(processingOptionsDTO.getAidConstraints()));
        }

        // Always called, so the container receives a map even when the backend sent no blocked
        // types.
        processingOptionsContainer.setBlockedTransactionTypesPerScheme(convertBlockedTransactionTypes(processingOptionsDTO));

        return processingOptionsContainer;
    }

    /**
     * Maps each blocked transaction type to the set of schemes it is blocked for; a missing map
     * gives an empty map. Example: one entry with a type string and two scheme strings gives one
     * map entry whose set holds two schemes, or one scheme if both strings deserialize to the same
     * value.
     */
    private Map<TransactionType, Set<PaymentDetailsScheme>> convertBlockedTransactionTypes(BackendProcessingOptionsDTO processingOptionsDTO) {
        Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes = new HashMap<>();

        if (processingOptionsDTO.getBlockedTransactionTypes() == null) {
            return blockedTransactionTypes;
        }

        for (Map.Entry<String, Set<String>> entry : processingOptionsDTO.getBlockedTransactionTypes().entrySet()) {
            // When two type strings deserialize to the same type, the later entry replaces the
            // earlier one's scheme set.
            TransactionType txType = TransactionTypeSerializer.getInstance().deserialize(entry.getKey());
            Set<PaymentDetailsScheme> schemes = new HashSet<>();
            for (String rawScheme : entry.getValue()) {
                schemes.add(
                    PaymentDetailsSchemeSerializer.getInstance().deserialize(rawScheme)
                );
            }
            blockedTransactionTypes.put(txType, schemes);
        }

        return blockedTransactionTypes;
    }

    /**
     * CVM and status are always set through their serializers.
     */
    protected ProcessingOptions createProcessingOptionsFromBackendProcessingOptionsDTO(BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO backendProcessingOptionsSchemeDTO) {
        ProcessingOptions options = new ProcessingOptions();
        options.setCvm(ProcessingOptionsSerializers.getCVMSerializer().deserialize(backendProcessingOptionsSchemeDTO.getCvm()));

        if (backendProcessingOptionsSchemeDTO.getNoCvmLimit() != null) {
            options.setNoCvmLimit(backendProcessingOptionsSchemeDTO.getNoCvmLimit());
        }

        // The no-CVM limit and the co-branding flag are set only when present, so absent values
        // keep the ProcessingOptions defaults.
        if (backendProcessingOptionsSchemeDTO.isCoBrandingSupported() != null) {
            options.setCoBrandingSupported(backendProcessingOptionsSchemeDTO.isCoBrandingSupported());
        }

        options.setStatus(ProcessingOptionsSerializers.getStatusSerializer().deserialize(backendProcessingOptionsSchemeDTO.getStatus()));
        // A fallback block adds its own status and the number of retries it needs.
        if (backendProcessingOptionsSchemeDTO.getFallback() != null) {
            options.setFallbackStatus(ProcessingOptionsSerializers.getStatusSerializer().deserialize(backendProcessingOptionsSchemeDTO.getFallback().getStatus()));
            options.setFallbackRequiredRetries(backendProcessingOptionsSchemeDTO.getFallback().getRequiredRetries());
        }
        return options;
    }

    /**
     * Builds a receipt from fixed line items, DCC lines, tip and surcharge lines, then the
     * merchant, clearing and payment detail lists and the footers. Fixed items such as receipt
     * type are read without null checks, and the merchant, clearing and payment lists must be
     * non-null. Footers and messages are optional.
     */
    private synchronized DefaultReceipt createReceiptFromBackendTransactionReceiptDTO(BackendTransactionReceiptDTO backendTransactionReceiptDTO) {
        if (backendTransactionReceiptDTO == null) {
            return null;
        }

        DefaultReceipt defaultReceipt = new DefaultReceipt();
        // Receipt type, transaction type and identifier come first, so they appear before any
        // amount lines.
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.RECEIPT_TYPE, backendTransactionReceiptDTO.getReceiptType()));
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TRANSACTION_TYPE, backendTransactionReceiptDTO.getTransactionType()));
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.IDENTIFIER, backendTransactionReceiptDTO.getIdentifier()));
        // Amount lines depend on what else is present. With cashback: total, purchase, cashback.
        // Without cashback or surcharge: one amount line. With surcharge but no cashback: none
        // here, because addSurchargeInformation adds purchase, surcharge and total later.
        if (backendTransactionReceiptDTO.getAmountAndCurrency() != null) {
            if (backendTransactionReceiptDTO.getCashbackAmountAndCurrency() != null) {
                defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getTotalAmountAndCurrency()));
                defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getPurchaseAmountAndCurrency()));
                defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.CASHBACK_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getCashbackAmountAndCurrency()));
            } else if (backendTransactionReceiptDTO.getSurchargeAmountAndCurrency() == null) {
                defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getAmountAndCurrency()));
            }
        }
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DATE, backendTransactionReceiptDTO.getDate()));
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TIME, backendTransactionReceiptDTO.getTime()));
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.STATUS_TEXT, backendTransactionReceiptDTO.getStatusText()));
        defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.SUBJECT, backendTransactionReceiptDTO.getSubject()));

        // Tip lines follow date, time, status and subject.
        addTipInformation(defaultReceipt, backendTransactionReceiptDTO);

        // DCC receipt information
        if (backendTransactionReceiptDTO.getDccConversionRate() != null) {
            // Each DCC line is added only when the backend sent it.
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_CONVERSION_RATE, backendTransactionReceiptDTO.getDccConversionRate()));
        }
        if (backendTransactionReceiptDTO.getDccConvertedAmountAndCurrency() != null) {
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getDccConvertedAmountAndCurrency()));
        }
        if (backendTransactionReceiptDTO.getDccDisclaimer() != null) {
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_DISCLAIMER, backendTransactionReceiptDTO.getDccDisclaimer()));
        }
        if (backendTransactionReceiptDTO.getDccMarkup() != null) {
            defaultReceipt.addLineItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DCC_MARKUP, backendTransactionReceiptDTO.getDccMarkup()));
        }

        // Runs after the DCC lines, so surcharge amounts follow any conversion details.
        addSurchargeInformation(defaultReceipt, backendTransactionReceiptDTO);

        // Items in these lists carry their own key string, deserialized with
        // ReceiptLineItemKeySerializer.
        for (BackendReceiptLineItemDTO backendReceiptLineItemDTO : backendTransactionReceiptDTO.getMerchantDetails()) {
            defaultReceipt.addMerchantDetailsItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(backendReceiptLineItemDTO.getKey()), backendReceiptLineItemDTO));
        }
        for (BackendReceiptLineItemDTO backendReceiptLineItemDTO : backendTransactionReceiptDTO.getClearingDetails()) {
            defaultReceipt.addClearingDetailsItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(backendReceiptLineItemDTO.getKey()), backendReceiptLineItemDTO));

        }
        for (BackendReceiptLineItemDTO backendReceiptLineItemDTO : backendTransactionReceiptDTO.getPaymentDetails()) {
            defaultReceipt.addPaymentDetailsItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(backendReceiptLineItemDTO.getKey()), backendReceiptLineItemDTO));
        }
        if (backendTransactionReceiptDTO.getReceiptFooters() != null) {
            // Footers and messages both end up as footer items, footers first.
            addListItems(backendTransactionReceiptDTO.getReceiptFooters(), defaultReceipt);
        }
        if (backendTransactionReceiptDTO.getMessages() != null) {
            addListItems(backendTransactionReceiptDTO.getMessages(), defaultReceipt);
        }

        // Both line-required flags are copied straight from the DTO.
        defaultReceipt.setSignatureLineRequired(backendTransactionReceiptDTO.isSignatureLineRequired());
        defaultReceipt.setTipLineRequired(backendTransactionReceiptDTO.isTipLineRequired());

        // Lines are passed through exactly as the backend sent them.
        defaultReceipt.setLines(backendTransactionReceiptDTO.getLines());

        return defaultReceipt;
    }

    /**
     * Adds each item as a footer item with its deserialized key, keeping list order.
     */
    private void addListItems(List<BackendReceiptLineItemDTO> backendTransactionReceiptDTO, DefaultReceipt defaultReceipt) {
        for (BackendReceiptLineItemDTO footerItem : backendTransactionReceiptDTO) {
            defaultReceipt.addReceiptFooterItem(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKeySerializer.INSTANCE.deserialize(footerItem.getKey()), footerItem));
        }
    }

    /**
     * A null label or value becomes an empty string, so receipt items never hold null text. The
     * DTO itself must be non-null.
     */
    private ReceiptLineItem createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey key, BackendReceiptLineItemDTO backendReceiptLineItemDTO) {
        return new ReceiptLineItem(key, backendReceiptLineItemDTO.getLabel() == null ? "" : backendReceiptLineItemDTO.getLabel(), backendReceiptLineItemDTO.getValue() == null ? "" : backendReceiptLineItemDTO.getValue());
    }

    /**
     * Log extraction is enabled only when reader features are reported; otherwise the capability
     * is false.
     */
    public AdditionalAccessoryCapabilities createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(final BackendTransactionResponseEmbeddedDTO responseEmbeddedDTO) {
        if (responseEmbeddedDTO != null && responseEmbeddedDTO.getReaderFeatures() != null) {
            return new AdditionalAccessoryCapabilities(responseEmbeddedDTO.getReaderFeatures().getSdkLogExtraction());
        }
        return new AdditionalAccessoryCapabilities(false);
    }

    /**
     * Mail and telephone orders map one to one. Other MOTO types return null, and the caller sets
     * that null as the presence.
     */
    private CardHolderPresenceType getCardHolderPresenceType(MotoType motoType) {
        switch (motoType) {
            case MAIL_ORDER:
                return CardHolderPresenceType.MAIL_ORDER;
            case TELEPHONE_ORDER:
                return CardHolderPresenceType.TELEPHONE_ORDER;
        }

        return null;
    }

    /**
     * Same amount-and-currency rule as capture and tip adjust: both present, or neither sent.
     */
    public synchronized BackendIncrementalAuthorizationTransactionPayloadDTO createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(TransactionParameters transactionParameters) {
        BackendIncrementalAuthorizationTransactionPayloadDTO captureTransactionPayloadDTO = new BackendIncrementalAuthorizationTransactionPayloadDTO();

        if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
            captureTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
            captureTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        }

        return captureTransactionPayloadDTO;
    }

    /**
     * Single-letter codes, case-sensitive: A, B, C, P and O map to their indicators. Anything
     * else, including lowercase letters, gives null.
     */
    private static CreditReasonIndicator creditReasonIndicatorFromCode(String creditReasonIndicatorCode) {
        if (creditReasonIndicatorCode == null) {
            return null;
        }

        switch (creditReasonIndicatorCode) {
            case "A":
                return CreditReasonIndicator.ANCILLARY_CANCELLATION;
            case "B":
                return CreditReasonIndicator.AIRLINE_AND_ANCILLARY_CANCELLATION;
            case "C":
                return CreditReasonIndicator.AIRLINE_CANCELLATION;
            case "P":
                return CreditReasonIndicator.PARTIAL_REFUND;
            case "O":
                return CreditReasonIndicator.OTHER;
            default:
                return null;
        }
    }

    /**
     * The letters mean different things here than in credit reason codes: N gives UNKNOWN, and B
     * means both car rental and airline.
     */
    private static DocumentType documentTypeFromCode(String documentTypeCode) {
        if (documentTypeCode == null) {
            return null;
        }

        switch (documentTypeCode) {
            case "N":
                return DocumentType.UNKNOWN;
            case "A":
                return DocumentType.AIRLINE;
            case "C":
                return DocumentType.CAR_RENTAL;
            case "B":
                return DocumentType.BOTH_CAR_RENTAL_AND_AIRLINE;
            default:
                return null;
        }
    }

    /**
     * Three-letter codes TKT, EXC, REF and MSC; anything else gives null.
     */
    private static PurchaseType purchaseTypeFromCode(String purchaseTypeCode) {
        if (purchaseTypeCode == null) {
            return null;
        }

        switch (purchaseTypeCode) {
            case "TKT":
                return PurchaseType.TICKET;
            case "EXC":
                return PurchaseType.EXCHANGE;
            case "REF":
                return PurchaseType.REFUND;
            case "MSC":
                return PurchaseType.MISCELLANEOUS;
            default:
                return null;
        }
    }

    /**
     * 0 is refundable and 1 non-refundable; other values give null.
     */
    private static RestrictedTicketIndicator restrictedTicketIndicatorFromCode(String code) {
        if (code == null) {
            return null;
        }

        switch (code) {
            case "0":
                return RestrictedTicketIndicator.REFUNDABLE;
            case "1":
                return RestrictedTicketIndicator.NONREFUNDABLE;
            default:
                return null;
        }
    }

    /**
     * N means new and C means change; any other code gives null.
     */
    private static TicketUpdateIndicator ticketUpdateIndicatorFromCode(String code) {
        if (code == null) {
            return null;
        }

        switch (code) {
            case "N":
                return TicketUpdateIndicator.NEW;
            case "C":
                return TicketUpdateIndicator.CHANGE;
            default:
                return null;
        }
    }

    /**
     * A and P pick the half of the day for leg arrival and departure segments; other codes give
     * null.
     */
    private static TimeSegment timeSegmentFromCode(String code) {
        if (code == null) {
            return null;
        }

        switch (code) {
            case "A":
                return TimeSegment.AM;
            case "P":
                return TimeSegment.PM;
            default:
                return null;
        }
    }

    /**
     * O marks a stopover and X no stopover; other codes give null.
     */
    private static StopoverCode stopoverCodeFromCode(String code) {
        if (code == null) {
            return null;
        }

        switch (code) {
            case "O":
                return StopoverCode.STOPOVER;
            case "X":
                return StopoverCode.NO_STOPOVER;
            default:
                return null;
        }
    }

    /**
     * The digit codes 0 to 2 map in order; other values give null.
     */
    private static SpecialProgramCode specialProgramCodeFromCode(String code) {
        if (code == null) {
            return null;
        }

        switch (code) {
            case "0":
                return SpecialProgramCode.NONE;
            case "1":
                return SpecialProgramCode.FREQUENT_RENTER;
            case "2":
                return SpecialProgramCode.NO_SHOW;
            default:
                return null;
        }
    }

    /**
     * Matches capitalised words exactly, so Daily maps, but DAILY or daily give null.
     */
    private static TimePeriod timePeriodFromCode(String timePeriod) {
        if (timePeriod == null) {
            return null;
        }

        switch (timePeriod) {
            case "Daily":
                return TimePeriod.DAILY;
            case "Weekly":
                return TimePeriod.WEEKLY;
            case "Monthly":
                return TimePeriod.MONTHLY;
            default:
                return null;
        }
    }

    /**
     * Parses a date string using the specified pattern with Locale.US.
     * Returns null if the input is null, empty, or cannot be parsed.
     *
     * @param value   The date string to parse.
     * @param pattern The date format pattern.
     * @return The parsed Date or null if parsing fails or the input is invalid.
     */
    private static Date parseDateString(String value, String pattern) {
        // Blank input is rejected before any formatter is created; other input is trimmed before
        // parsing.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        try {
            // A new formatter is created on every call, because a SimpleDateFormat must not be
            // shared between threads. It uses the JVM's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects impossible dates. Example: 02302024 with MMddyyyy is 30
            // February and gives null instead of rolling over into March.
            formatter.setLenient(false);
            return formatter.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Setter-only view of a card block. The DCC and surcharge lookup builders implement it with
     * adapters, so populateCardDataFromTransaction can fill either request type.
     */
    private interface CardDTO {
        void setMode(String mode);

        void setPaymentScheme(String paymentScheme);

        void setReader(BackendExecuteTransactionReaderDataDTO reader);

        void setSred(BackendExecuteTransactionEncryptedDataDTO encryptedData);

        void setMaskedAccountNumber(String maskedAccountNumber);
    }
}
