/*
 * Declares the settings of a mock payment environment. Nested enums name scripted outcomes for the
 * accessory, the gateway, interaction components and related lookups, and paired getters and
 * setters hold the chosen values. Settings that hold one outcome at a time are plain enum values.
 * Settings that can hold several at once are typed as EnumSet, such as accessory options, extra
 * features, gateway options and supported features.
 */
package io.mpos.mock;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public interface MockConfiguration {

    /**
     * Only one outcome for the payment accessory is held at a time, through
     * getPaymentAccessoryBehavior and its setter.
     */
    enum PaymentAccessoryBehavior {
        APPROVE,
        DECLINE_OFFLINE,
        DECLINE_ONLINE,
        ABORT,
        ERROR
    }

    /**
     * These are combined as an EnumSet in the options accessors, so several can be active
     * together. NONE is an ordinary member that can sit in a set beside others, and iteration
     * follows declaration order.
     */
    enum PaymentAccessoryOptions {
        NONE,
        ONLINE_PIN,
        PIN_ASK_OK,
        PIN_WRONG,
        PIN_RETRY,
        PIN_LAST_TRY,
        PIN_BYPASS,
        ASK_SIGNATURE
    }

    /**
     * ICC_WITH_MULTIPLE_APPS is its own single value here, not ICC plus a flag.
     */
    enum PaymentAccessorySource {
        ICC,
        ICC_WITH_MULTIPLE_APPS,
        MAGSTRIPE,
        NFC
    }

    /**
     * These are held as an EnumSet. NFC here is a separate constant from
     * PaymentAccessorySource.NFC, so setting one does not set the other.
     */
    enum PaymentAccessoryExtraFeature {
        NFC,
        SCA
    }

    /**
     * Only one gateway scenario is held at a time, since getGatewayBehavior returns a single value
     * rather than a set.
     */
    enum GatewayBehavior {
        APPROVE,
        APPROVE_PARTIALLY,
        APPROVE_EARLY,
        APPROVE_INCONCLUSIVE_EXECUTE,
        APPROVE_INCONCLUSIVE_FINALIZE,
        APPROVE_DURING_VOID,
        DECLINE,
        DECLINE_FORBIDDEN_APPLICATION,
        DECLINE_VERIFICATION_FAILED,
        ERROR_DURING_REGISTER,
        ERROR_DURING_LOOKUP,
        ERROR_DURING_LOOKUP_TRANSACTION_ERROR,
        ERROR_DURING_EXECUTE,
        ERROR_DURING_FINALIZE_OR_VOID,
        INCONCLUSIVE_DURING_EXECUTE,
        INCONCLUSIVE_DURING_FINALIZE_OR_VOID,
        ACCESSORY_NOT_WHITELISTED,
        SCA_REQUEST_ONLINE_PIN,
        SCA_REQUEST_SECOND_TAP,
        SCA_FALLBACK_TO_ICC,
        INCREMENTAL_AUTH_NOT_POSSIBLE,
        INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD

    }

    enum GatewayProvisioningBehavior {
        SUCCESS,
        ERROR
    }

    /**
     * These are held as an EnumSet, so DCC and surcharge support can be switched on together. An
     * empty set and a set holding only NONE are different values.
     */
    enum GatewayOptions {
        NONE,
        REQUIRE_IDENTIFICATION,
        DCC_SUPPORTED,
        SURCHARGE_SUPPORTED
    }

    /**
     * This is read through getUpdateBehavior, whose name lacks the Accessory prefix this enum
     * carries.
     */
    enum AccessoryUpdateBehavior {
        NO_UPDATE,
        UPDATE_AVAILABLE_AND_REQUIRED,
        ERROR_DURING_CHECK_REQUIREMENTS,
        ERROR_DURING_UPDATE
    }

    enum AccessoryConnectionBehavior {
        SUCCESS,
        BUSY,
        NOT_FOUND
    }

    enum WhitelistBehavior {
        INCLUDE_CONNECTED,
        EXCLUDE_CONNECTED
    }

    enum PrinterAccessoryComponentBehavior {
        NORMAL,
        EMPTY_PAPER,
        COVER_OPEN
    }

    enum TippingAccessoryComponentBehavior {
        ENTERED,
        NO_TIP,
        ERROR
    }

    enum AskForNumberInteractionComponentBehavior {
        SUCCESS,
        ABORT,
        IS_BUSY
    }

    enum AskForConfirmationInteractionComponentBehavior {
        OK_PRESSED,
        CANCEL_PRESSED,
        BACK_PRESSED,
        NUMERIC_PRESSED,
        IS_BUSY
    }

    enum AskForCardDataWithParametersBehavior {
        SUCCESS,
        USER_ABORTED,
        FAILED
    }


    enum ReadCardBehavior {
        CARD_SWIPED,
        ABORTED,
        FAILED,
        IS_BUSY
    }

    enum GatewayFeature {
        READ_LOYALTY_CARD,
        OFFLINE_TRANSACTIONS
    }

    enum SubmitTransactionsBatchBehavior {
        SUCCESS,
        ERROR,
        PENDING_MANUAL_REVIEW
    }

    enum SynchronizeConfigurationBehavior {
        SUCCESS,
        ERROR
    }

    enum AlternativePaymentApprovalBehavior {
        OFFLINE,
        ONLINE
    }

    enum OfflineConfigurationBehavior {
        PRESENT,
        NOT_PRESENT
    }

    /**
     * DCC selection and DCC lookup are separate settings, each with its own accessors.
     */
    enum DccSelectionBehavior {
        ORIGINAL_SELECTED,
        CONVERTED_SELECTED,
        ABORTED
    }

    enum DccLookupBehavior {
        SUCCESSFUL,
        NOT_SUCCESSFUL,
        SAME_CURRENCY,
        ERROR
    }

    /**
     * This has a single member, and only a getter is declared for it, so through this interface it
     * can be read but not changed.
     */
    enum SurchargeSelectionBehavior {
        SELECTED
    }

    /**
     * Like surcharge selection, this has a getter but no setter in this interface.
     */
    enum SurchargeLookupBehavior {
        SUCCESSFUL,
        NOT_SUCCESSFUL,
        ERROR
    }

    enum BarcodeScannerBehavior {
        SUCCESSFUL_SINGLE_SCAN,
        SUCCESSFUL_MULTIPLE_SCANS,
        FAILED,
        ABORTED
    }

    /**
     * One combined match result is held at a time. CVV-only and address-only are separate members,
     * not flags to combine.
     */
    enum VerificationResultsBehavior {
        ALL_MATCH,
        CVV_MATCH_ONLY,
        ADDRESS_MATCH_ONLY,
        NO_DATA_MATCHES,
        DATA_NOT_CHECKED
    }

    PaymentAccessoryBehavior getPaymentAccessoryBehavior();
    void setPaymentAccessoryBehavior(PaymentAccessoryBehavior behavior);

    EnumSet<PaymentAccessoryOptions> getPaymentAccessoryOptions();
    void setPaymentAccessoryOptions(EnumSet<PaymentAccessoryOptions> options);

    PaymentAccessorySource getPaymentAccessorySource();
    void setPaymentAccessorySource(PaymentAccessorySource source);

    EnumSet<PaymentAccessoryExtraFeature> getPaymentAccessoryExtraFeatures();
    void setPaymentAccessoryExtraFeatures(EnumSet<PaymentAccessoryExtraFeature> extraFeatures);

    GatewayBehavior getGatewayBehavior();
    void setGatewayBehavior(GatewayBehavior behavior);

    GatewayProvisioningBehavior getGatewayProvisioningBehavior();
    void setGatewayProvisioningBehavior(GatewayProvisioningBehavior behavior);

    EnumSet<GatewayOptions> getGatewayOptions();
    void setGatewayOptions(EnumSet<GatewayOptions> options);

    /**
     * Allowed sources and blocked transaction types are two separate settings. The map keys a
     * transaction type to a set of card schemes, and its setter is declared before its getter.
     */
    EnumSet<PaymentDetailsSource> getGatewayProcessingOptionsAllowedSources();
    void setGatewayProcessingOptionsAllowedSources(EnumSet<PaymentDetailsSource> sources);
    void setGatewayProcessingOptionsBlockedTransactionTypes(Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes);
    Map<TransactionType, Set<PaymentDetailsScheme>> getGatewayProcessingOptionsBlockedTransactionTypes();

    AccessoryUpdateBehavior getUpdateBehavior();
    void setUpdateBehavior(AccessoryUpdateBehavior behavior);

    AccessoryConnectionBehavior getAccessoryConnectionBehavior();
    void setAccessoryConnectionBehavior(AccessoryConnectionBehavior behavior);

    WhitelistBehavior getWhitelistBehavior();
    void setWhitelistBehavior(WhitelistBehavior behavior);

    PaymentDetailsScheme getPaymentDetailsScheme();
    void setPaymentDetailsScheme(PaymentDetailsScheme scheme);

    PrinterAccessoryComponentBehavior getPrinterAccessoryComponentBehavior();
    void setPrinterAccessoryComponentBehavior(PrinterAccessoryComponentBehavior behavior);

    TippingAccessoryComponentBehavior getTippingAccessoryComponentBehavior();
    void setTippingAccessoryComponentBehavior(TippingAccessoryComponentBehavior behavior);

    AskForConfirmationInteractionComponentBehavior getAskForConfirmationInteractionComponentBehavior();
    void setAskForConfirmationInteractionComponentBehavior(AskForConfirmationInteractionComponentBehavior behavior);

    AskForNumberInteractionComponentBehavior getAskForNumberInteractionComponentBehavior();
    void setAskForNumberInteractionComponentBehavior(AskForNumberInteractionComponentBehavior behavior);

    /**
     * The getter spells Behaviour while the setter spells Behavior, so a search for one name
     * misses the other.
     */
    ReadCardBehavior getReadCardBehaviour();
    void setReadCardBehavior(ReadCardBehavior behavior);

    /**
     * The getter says SubmitTransaction where the setter and the enum say SubmitTransactionsBatch.
     */
    SubmitTransactionsBatchBehavior getSubmitTransactionBehavior();
    void setSubmitTransactionsBatchBehavior(SubmitTransactionsBatchBehavior behavior);

    SynchronizeConfigurationBehavior getSynchronizeConfigurationBehavior();
    void setSynchronizeConfigurationBehavior(SynchronizeConfigurationBehavior behavior);

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();
    void setUpdateRequirementComponents(EnumSet<AccessoryUpdateRequirementComponent> components);

    EnumSet<AccessoryComponentType> getSupportedAccessoryComponentTypes();
    void setSupportedAccessoryComponentTypes(EnumSet<AccessoryComponentType> componentTypes);

    EnumSet<GatewayFeature> getSupportedGatewayFeatures();
    void setSupportedGatewayFeatures(EnumSet<GatewayFeature> features);

    /**
     * This holds ProcessingOptions.Behavior values from the shared provider package rather than an
     * enum declared in this interface.
     */
    EnumSet<ProcessingOptions.Behavior> getProcessingWorkflowBehaviors();
    void setProcessingWorkflowBehaviors(EnumSet<ProcessingOptions.Behavior> behaviors);

    AlternativePaymentApprovalBehavior getAlternativePaymentApprovalBehavior();
    void setAlternativePaymentApprovalBehavior(AlternativePaymentApprovalBehavior behavior);

    /**
     * BigDecimal keeps scale, so 25.0 and 25.00 are unequal under equals but equal under
     * compareTo. Compare limits with compareTo.
     */
    void setNoCvmLimit(BigDecimal limit);
    BigDecimal getNoCvmLimit();

    /**
     * The default values are not declared in this interface; they come from the implementing
     * class.
     */
    void resetToDefaults();

    void setOfflineConfigurationBehavior(OfflineConfigurationBehavior behavior);
    OfflineConfigurationBehavior getOfflineConfigurationBehavior();

    DccSelectionBehavior getDccSelectionBehavior();
    void setDccSelectionBehavior(DccSelectionBehavior behavior);

    DccLookupBehavior getDccLookupBehavior();
    void setDccLookupBehavior(DccLookupBehavior behavior);

    SurchargeSelectionBehavior getSurchargeSelectionBehavior();

    SurchargeLookupBehavior getSurchargeLookupBehavior();
    BarcodeScannerBehavior getBarcodeScannerBehavior();
    void setBarcodeScannerBehavior(BarcodeScannerBehavior behavior);

    AskForCardDataWithParametersBehavior getAskForCardDataWithParametersBehavior();
    void setAskForCardDataWithParametersBehavior(AskForCardDataWithParametersBehavior behavior);

    VerificationResultsBehavior getVerificationResultsBehavior();
    void setVerificationResultsBehavior(VerificationResultsBehavior behavior);

    /**
     * This takes a TransactionWorkflowType from the transactions package rather than one of the
     * enums declared above.
     */
    TransactionWorkflowType getWorkflowTypeForSessionLookups();
    void setWorkflowTypeForSessionLookups(TransactionWorkflowType workflowType);
}
