/*
 * Holds the behaviour switches that a mock payment setup reads: one field per simulated outcome of
 * the card reader, the gateway and the accessory components, each starting at a success value. A
 * caller picks a whole scenario by passing a transaction amount to setupWithAmount, or a gift-card
 * subject plus an amount to setupWithSubjectIfAmountNotConflicting. Every scenario those two
 * methods reach starts by running initDefault to restore base values and then overrides only the
 * few fields it needs. Single setters change one field at a time, and resetToDefaults restores a
 * wider set of fields than initDefault does. One shared instance is exposed through
 * getUserMockConfig, so every reader of it sees each change made by any caller, while getWhitelist
 * returns a fixed set of accessories that does not depend on instance state.
 */
package io.mpos.mock;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scenario methods overwrite many fields at once, while each setter touches exactly one, so the
 * last call of either kind wins for the fields it assigns. A setter called before setupWithAmount
 * is overwritten for every field that initDefault covers, so such setters must be called after the
 * scenario is chosen.
 */
public class DefaultMockConfiguration implements MockConfiguration {

    /**
     * Unused amount
     */
    public static final BigDecimal AMOUNT_UNUSED = new BigDecimal("12.34");
    /**
     * Default Amount that will result in the default mock configuration ('happy path').
     */
    public static final BigDecimal AMOUNT_DEFAULT = new BigDecimal("106");
    /**
     * Amount that will result in a approve using PIN.
     */
    public static final BigDecimal AMOUNT_APPROVE_WITH_PIN = new BigDecimal("107.1");
    /**
     * Amount that will result in a approve using signature.
     */
    public static final BigDecimal AMOUNT_APPROVE_WITH_SIGNATURE = new BigDecimal("108.2");
    /**
     * Amount that will result in a decline offline.
     */
    public static final BigDecimal AMOUNT_DECLINE_OFFLINE = new BigDecimal("109.3");
    /**
     * Amount that will result in a decline online.
     */
    public static final BigDecimal AMOUNT_DECLINE_ONLINE = new BigDecimal("110.4");
    /**
     * Amount that will result in a decline because of a gift card
     */
    public static final BigDecimal AMOUNT_DECLINE_GIFT_CARD = new BigDecimal("73.55");
    /**
     * Mapped by setupWithAmount to the default setup with the gateway set to
     * DECLINE_FORBIDDEN_APPLICATION. It is matched with equals, so only this exact scale selects
     * it: 73.77 does, 73.770 does not.
     */
    public static final BigDecimal AMOUNT_DECLINE_FORBIDDEN_APPLICATION = new BigDecimal("73.77");

    /**
     * Selects the defaults plus the FULL_EMV_REFUND_WORKFLOW processing behaviour, with the
     * gateway set to DECLINE.
     */
    public static final BigDecimal AMOUNT_DECLINE_FULL_EMV_REFUND = new BigDecimal("73.66");
    /**
     * Amount that will result in an abort.
     */
    public static final BigDecimal AMOUNT_ABORT = new BigDecimal("111.5");
    /**
     * Amount that will result in an abort because of a gift card
     */
    public static final BigDecimal AMOUNT_ABORT_GIFT_CARD = new BigDecimal("9.99");
    /**
     * Amount that will result in an abort during PIN entry.
     */
    public static final BigDecimal AMOUNT_ABORT_DURING_PIN_ENTRY = new BigDecimal("112.6");
    /**
     * Amount that will result in an approve requiring application selection.
     */
    public static final BigDecimal AMOUNT_APPROVE_WITH_APP_SELECTION = new BigDecimal("113.73");
    /**
     * Amount that will result in a decline by the gateway.
     */
    public static final BigDecimal AMOUNT_GATEWAY_DECLINE = new BigDecimal("114.99");

    /**
     * Selects a gateway decline for failed verification together with verification results where
     * no data matches. It differs from AMOUNT_GATEWAY_DECLINE only in the last cent, so both must
     * be passed with exactly two decimals.
     */
    public static final BigDecimal AMOUNT_GATEWAY_DECLINED_VERIFICATION_FAILED = new BigDecimal("114.98");

    /**
     * Amount that will result in a gateway error during execute.
     */
    public static final BigDecimal AMOUNT_ERROR_DURING_EXECUTE = new BigDecimal("119.1");

    /**
     * Amount that will result in a gateway error during finalize or void.
     */
    public static final BigDecimal AMOUNT_ERROR_DURING_FINALIZE = new BigDecimal("115.0");
    /**
     * Amount that will require an identification.
     */
    public static final BigDecimal AMOUNT_APPROVE_AND_REQUIRE_IDENTIFICATION = new BigDecimal("116.55");
    /**
     * Selects a gateway that is inconclusive during finalize or void, on an otherwise default
     * setup.
     */
    public static final BigDecimal AMOUNT_INCONCLUSIVE = new BigDecimal("117.7");

    /**
     * Selects the APPROVE_EARLY gateway behaviour on an otherwise default setup. The activation
     * gift-card amount uses the same gateway behaviour but also switches to the gift-card card
     * setup.
     */
    public static final BigDecimal AMOUNT_GATEWAY_APPROVE_EARLY = new BigDecimal("102.79");

    /**
     * Selects DCC support in the gateway options together with a successful DCC lookup.
     */
    public static final BigDecimal AMOUNT_APPLY_DCC = new BigDecimal("80.23");

    /**
     * Amount that will result in surcharge being supported and the surcharge lookup succeeding.
     */
    public static final BigDecimal AMOUNT_APPLY_SURCHARGE = new BigDecimal("80.24");

    /**
     * Selects the gift-card card setup from initValueLink, with the gateway approving early.
     */
    public static final BigDecimal AMOUNT_ACTIVATION_GIFT_CARD = new BigDecimal("114.62");

    /**
     * Selects the APPROVE_PARTIALLY gateway behaviour on an otherwise default setup.
     */
    public static final BigDecimal AMOUNT_PARTIAL_AUTHORIZATION = new BigDecimal("20.45");

    /**
     * The three gift-card subjects are compared only in setupWithSubjectIfAmountNotConflicting, by
     * equals on the exact text. Any one of them can switch the configuration to the gift-card
     * setup.
     */
    public static final String GIFT_CARD_CASHOUT_SUBJECT = "mock.giftcard.cashout";

    public static final String GIFT_CARD_BALANCE_INQUIRY_SUBJECT = "mock.giftcard.balance_inquiry";

    public static final String GIFT_CARD_REDEMPTION_SUBJECT = "mock.giftcard.charge";

    /**
     * Apart from gatewayProcessingOptionsBlockedTransactionTypes and surchargeSelectionBehavior,
     * which resetToDefaults does not assign, these initial values are the same ones
     * resetToDefaults assigns. A new instance and a reset one therefore start alike.
     */
    private PaymentAccessoryBehavior paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
    /**
     * NONE marks the absence of options. setPaymentAccessoryOptions turns null into this same
     * one-element set, but it stores an empty set exactly as passed in.
     */
    private EnumSet<PaymentAccessoryOptions> paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
    private EnumSet<PaymentAccessoryExtraFeature> paymentAccessoryExtraFeatures = EnumSet.noneOf(PaymentAccessoryExtraFeature.class);
    private PaymentAccessorySource paymentAccessorySource = PaymentAccessorySource.ICC;
    private GatewayBehavior gatewayBehavior = GatewayBehavior.APPROVE;
    private GatewayProvisioningBehavior gatewayProvisioningBehavior = GatewayProvisioningBehavior.SUCCESS;
    private EnumSet<GatewayOptions> gatewayOptions = EnumSet.of(GatewayOptions.NONE);
    private EnumSet<PaymentDetailsSource> gatewayProcessingOptionsAllowedSources = EnumSet.allOf(PaymentDetailsSource.class);
    /**
     * Maps a transaction type to the schemes blocked for it and starts empty. Only its setter
     * replaces it, and neither initDefault nor resetToDefaults clears it, so its entries persist
     * across scenarios and resets.
     */
    private Map<TransactionType, Set<PaymentDetailsScheme>> gatewayProcessingOptionsBlockedTransactionTypes = new HashMap<>();

    private AccessoryUpdateBehavior accessoryUpdateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
    private AccessoryConnectionBehavior accessoryConnectionBehavior = AccessoryConnectionBehavior.SUCCESS;
    private WhitelistBehavior whitelistBehavior = WhitelistBehavior.INCLUDE_CONNECTED;
    private PrinterAccessoryComponentBehavior printerAccessoryComponentBehavior = PrinterAccessoryComponentBehavior.NORMAL;
    private TippingAccessoryComponentBehavior tippingAccessoryComponentBehavior = TippingAccessoryComponentBehavior.ENTERED;
    private AskForConfirmationInteractionComponentBehavior askForConfirmationBehavior = AskForConfirmationInteractionComponentBehavior.OK_PRESSED;
    private AskForNumberInteractionComponentBehavior askForNumberBehavior = AskForNumberInteractionComponentBehavior.SUCCESS;
    private ReadCardBehavior readCardBehavior = ReadCardBehavior.CARD_SWIPED;
    private SubmitTransactionsBatchBehavior submitTransactionsBatchBehavior = SubmitTransactionsBatchBehavior.SUCCESS;
    private SynchronizeConfigurationBehavior synchronizeConfigurationBehavior = SynchronizeConfigurationBehavior.SUCCESS;
    private OfflineConfigurationBehavior offlineConfigurationBehavior = OfflineConfigurationBehavior.PRESENT;
    private EnumSet<AccessoryComponentType> supportedAccessoryComponentTypes = EnumSet.allOf(AccessoryComponentType.class);
    private EnumSet<GatewayFeature> supportedGatewayFeatures = EnumSet.allOf(GatewayFeature.class);
    private EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors = EnumSet.noneOf(ProcessingOptions.Behavior.class);
    private AlternativePaymentApprovalBehavior alternativePaymentApprovalBehavior = AlternativePaymentApprovalBehavior.OFFLINE;
    private TransactionWorkflowType workflowTypeForSessionLookups = TransactionWorkflowType.POS;

    private PaymentDetailsScheme paymentDetailsScheme = PaymentDetailsScheme.VISA;
    /**
     * Zero by default. No scenario sets it to anything else, and both reset paths put zero back.
     */
    private BigDecimal noCvmLimit = BigDecimal.ZERO;
    private DccSelectionBehavior dccSelectionBehavior = DccSelectionBehavior.ORIGINAL_SELECTED;
    private DccLookupBehavior dccLookupBehavior = DccLookupBehavior.NOT_SUCCESSFUL;
    /**
     * Only this initializer assigns the field. No setter, scenario or reset in this class changes
     * it, so getSurchargeSelectionBehavior returns SELECTED.
     */
    private SurchargeSelectionBehavior surchargeSelectionBehavior = SurchargeSelectionBehavior.SELECTED;
    private SurchargeLookupBehavior surchargeLookupBehavior = SurchargeLookupBehavior.NOT_SUCCESSFUL;
    private VerificationResultsBehavior verificationResultsBehavior = VerificationResultsBehavior.ALL_MATCH;

    /**
     * Starts null. Any scenario chosen by amount or subject sets it to an empty set through
     * initDefault, and resetToDefaults sets it back to null, so readers see either form.
     */
    private EnumSet<AccessoryUpdateRequirementComponent> updateRequirementComponents;

    /**
     * False unless set through its setter. resetToDefaults clears it; scenarios leave it as it is.
     */
    private boolean accessoryGetsStuckDuringDisplay;
    private BarcodeScannerBehavior barcodeScannerBehavior = BarcodeScannerBehavior.SUCCESSFUL_SINGLE_SCAN;

    private AskForCardDataWithParametersBehavior askForCardDataWithParametersBehavior = AskForCardDataWithParametersBehavior.SUCCESS;

    /**
     * Chooses one scenario by amount through an if-else chain in which at most one branch runs. A
     * null amount, or any amount not listed, such as AMOUNT_UNUSED, returns without touching any
     * field, so whatever the previous scenario or setters left stays active. Every branch first
     * restores base values, so an earlier scenario does not carry over, apart from the fields
     * initDefault leaves alone.
     */
    public void setupWithAmount(BigDecimal amount) {
        if (amount == null) {
            return;
        }
        // Only the default amount is compared by value with compareTo, so 106, 106.0 and 106.00
        // all select it.
        if (amount.compareTo(AMOUNT_DEFAULT) == 0) {
            initDefault();
        } else if (amount.equals(AMOUNT_APPROVE_WITH_PIN)) {
            initApproveWithPIN();
        } else if (amount.equals(AMOUNT_APPROVE_WITH_SIGNATURE)) {
            initApproveWithSignature();
        } else if (amount.equals(AMOUNT_DECLINE_OFFLINE)) {
            initDeclineOffline();
        } else if (amount.equals(AMOUNT_DECLINE_ONLINE)) {
            initDeclineOnline();
        } else if (amount.equals(AMOUNT_DECLINE_GIFT_CARD)) {
            initGiftCardForDecline();
        } else if (amount.equals(AMOUNT_DECLINE_FORBIDDEN_APPLICATION)) {
            initDeclineForbiddenApplication();
        } else if (amount.equals(AMOUNT_DECLINE_FULL_EMV_REFUND)) {
            initDeclineFullEmvRefund();
        } else if (amount.equals(AMOUNT_ABORT)) {
            initAbort();
        } else if (amount.equals(AMOUNT_ABORT_GIFT_CARD)) {
            initGiftCardForAbort();
        } else if (amount.equals(AMOUNT_ABORT_DURING_PIN_ENTRY)) {
            initAbortDuringPINEntry();
        } else if (amount.equals(AMOUNT_APPROVE_WITH_APP_SELECTION)) {
            initApproveWithAppSelection();
        } else if (amount.equals(AMOUNT_GATEWAY_DECLINE)) {
            initGatewayDecline();
        } else if (amount.equals(AMOUNT_GATEWAY_DECLINED_VERIFICATION_FAILED)) {
            initGatewayDeclineVerificationFailed();
        } else if (amount.equals(AMOUNT_ERROR_DURING_EXECUTE)) {
            initErrorDuringExecute();
        } else if (amount.equals(AMOUNT_ERROR_DURING_FINALIZE)) {
            initErrorDuringFinalize();
        } else if (amount.equals(AMOUNT_APPROVE_AND_REQUIRE_IDENTIFICATION)) {
            initApproveAndRequireIdentification();
        } else if (amount.equals(AMOUNT_ACTIVATION_GIFT_CARD)) {
            initActivationGiftCard();
        } else if (amount.equals(AMOUNT_INCONCLUSIVE)) {
            initInconclusive();
        } else if (amount.equals(AMOUNT_GATEWAY_APPROVE_EARLY)) {
            initGatewayApproveEarly();
        } else if (amount.equals(AMOUNT_APPLY_DCC)) {
            initDcc();
        } else if (amount.equals(AMOUNT_APPLY_SURCHARGE)) {
            initSurcharge();
        } else if (amount.equals(AMOUNT_PARTIAL_AUTHORIZATION)) {
            initPartialApprovals();
        }
    }

    private void initDeclineFullEmvRefund() {
        initDefault();
        // initDefault has just put a new empty set into processingWorkflowBehaviors, so this add
        // acts on that new set. Afterwards the set holds only FULL_EMV_REFUND_WORKFLOW, and a set
        // a caller passed in earlier is not modified.
        this.processingWorkflowBehaviors.add(ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW);
        this.gatewayBehavior = GatewayBehavior.DECLINE;
    }

    /**
     * Switches to the gift-card approval setup only when the subject is one of the three gift-card
     * subjects and the amount is not one of the two gift-card amounts that setupWithAmount maps to
     * a decline or an abort; otherwise nothing changes. When it does switch, it resets everything
     * initDefault covers. Called after setupWithAmount, it therefore replaces the amount scenario:
     * a gift-card subject with 107.1 ends in the gift-card setup, not the PIN one.
     */
    public void setupWithSubjectIfAmountNotConflicting(String subject, BigDecimal amount) {
        // Both membership tests use equals. A null subject is in neither list, so nothing happens.
        // A null amount is never in the amount list, so a gift-card subject with a null amount
        // still switches. The amount test is scale-sensitive: 73.550 does not count as the
        // gift-card decline amount.
        if (Arrays.asList(GIFT_CARD_BALANCE_INQUIRY_SUBJECT, GIFT_CARD_REDEMPTION_SUBJECT, GIFT_CARD_CASHOUT_SUBJECT).contains(subject) &&
        !Arrays.asList(AMOUNT_DECLINE_GIFT_CARD, AMOUNT_ABORT_GIFT_CARD).contains(amount)) {
            initGiftCardForPossibleApproval();
        }
    }

    private void initActivationGiftCard() {
        initDefault();
        initValueLink();
        // Set after initValueLink, which does not touch gatewayBehavior, so APPROVE_EARLY replaces
        // the APPROVE that initDefault set.
        gatewayBehavior = GatewayBehavior.APPROVE_EARLY;
    }

    /**
     * Reached only from setupWithSubjectIfAmountNotConflicting. It builds the gift-card card setup
     * and leaves the gateway approving early.
     */
    private void initGiftCardForPossibleApproval() {
        initDefault();
        initValueLink();
        if (!GatewayBehavior.DECLINE.equals(gatewayBehavior)) {
            gatewayBehavior = GatewayBehavior.APPROVE_EARLY;
        }
    }

    private void initGiftCardForDecline() {
        initDefault();
        initValueLink();
        gatewayBehavior = GatewayBehavior.DECLINE;
    }

    private void initDeclineForbiddenApplication() {
        initDefault();
        gatewayBehavior = GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION;
    }

    private void initGiftCardForAbort() {
        initDefault();
        initValueLink();
        // Here the card reader aborts, and the gateway keeps the APPROVE set by initDefault.
        paymentAccessoryBehavior = PaymentAccessoryBehavior.ABORT;
    }

    /**
     * Applies the gift-card card setup on top of the current state without calling initDefault
     * itself. Each of its four callers runs initDefault immediately before, so the fields it does
     * not set hold base values.
     */
    private void initValueLink() {
        paymentDetailsScheme = PaymentDetailsScheme.VALUE_LINK;
        paymentAccessorySource = PaymentAccessorySource.MAGSTRIPE;
        gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        // Replaces rather than extends the workflow behaviours, so the set holds exactly the two
        // US magstripe credit/debit selection behaviours.
        processingWorkflowBehaviors = EnumSet.of(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT,
                ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
    }

    /**
     * Puts every behaviour that a scenario may change back to its base value, so scenarios do not
     * leak into each other. Fields not assigned here keep what an earlier setter left, for example
     * gatewayProvisioningBehavior, paymentAccessoryExtraFeatures, alternativePaymentApprovalBehavior,
     * accessoryGetsStuckDuringDisplay, askForCardDataWithParametersBehavior and the gateway
     * allowed sources and blocked transaction types.
     */
    private void initDefault() {
        paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        paymentAccessorySource = PaymentAccessorySource.ICC;
        paymentDetailsScheme = PaymentDetailsScheme.VISA;
        gatewayBehavior = GatewayBehavior.APPROVE;
        gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        accessoryUpdateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
        accessoryConnectionBehavior = AccessoryConnectionBehavior.SUCCESS;
        // Empty here, while resetToDefaults stores null, so after any scenario
        // getUpdateRequirementComponents returns a non-null set.
        updateRequirementComponents = EnumSet.noneOf(AccessoryUpdateRequirementComponent.class);
        tippingAccessoryComponentBehavior = TippingAccessoryComponentBehavior.ENTERED;
        printerAccessoryComponentBehavior = PrinterAccessoryComponentBehavior.NORMAL;
        askForConfirmationBehavior = AskForConfirmationInteractionComponentBehavior.OK_PRESSED;
        askForNumberBehavior = AskForNumberInteractionComponentBehavior.SUCCESS;
        readCardBehavior = ReadCardBehavior.CARD_SWIPED;
        submitTransactionsBatchBehavior = SubmitTransactionsBatchBehavior.SUCCESS;
        synchronizeConfigurationBehavior = SynchronizeConfigurationBehavior.SUCCESS;
        offlineConfigurationBehavior = OfflineConfigurationBehavior.PRESENT;
        supportedAccessoryComponentTypes = EnumSet.allOf(AccessoryComponentType.class);
        whitelistBehavior = WhitelistBehavior.INCLUDE_CONNECTED;
        supportedGatewayFeatures = EnumSet.allOf(GatewayFeature.class);
        // A new EnumSet is built on each call rather than cleared in place, so a set returned
        // earlier by getProcessingWorkflowBehaviors keeps its old contents.
        processingWorkflowBehaviors = EnumSet.noneOf(ProcessingOptions.Behavior.class);
        noCvmLimit = BigDecimal.ZERO;
        dccSelectionBehavior = DccSelectionBehavior.ORIGINAL_SELECTED;
        dccLookupBehavior = DccLookupBehavior.NOT_SUCCESSFUL;
        surchargeLookupBehavior = SurchargeLookupBehavior.NOT_SUCCESSFUL;
        barcodeScannerBehavior = BarcodeScannerBehavior.SUCCESSFUL_SINGLE_SCAN;
        workflowTypeForSessionLookups = TransactionWorkflowType.POS;
        verificationResultsBehavior = VerificationResultsBehavior.ALL_MATCH;
    }

    private void initApproveWithPIN() {
        initDefault();
        // PIN_ASK_OK replaces the NONE set instead of joining it, so the options hold that single
        // value.
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.PIN_ASK_OK);
    }

    private void initApproveWithSignature() {
        initDefault();
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.ASK_SIGNATURE);
    }

    private void initDeclineOffline() {
        initDefault();
        paymentAccessoryBehavior = PaymentAccessoryBehavior.DECLINE_OFFLINE;
    }

    private void initDeclineOnline() {
        initDefault();
        paymentAccessoryBehavior = PaymentAccessoryBehavior.DECLINE_ONLINE;
    }

    private void initAbort() {
        initDefault();
        paymentAccessoryBehavior = PaymentAccessoryBehavior.ABORT;
    }

    private void initAbortDuringPINEntry() {
        initDefault();
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.PIN_ASK_OK);
        // Combines the PIN option of the PIN scenario with the accessory behaviour of the abort
        // scenario; neither field alone gives this amount's setup.
        paymentAccessoryBehavior = PaymentAccessoryBehavior.ABORT;
    }


    private void initApproveWithAppSelection() {
        initDefault();
        // Only the card source changes here; the card reader still approves and the gateway still
        // approves.
        paymentAccessorySource = PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS;
    }

    private void initGatewayDecline() {
        initDefault();
        gatewayBehavior = GatewayBehavior.DECLINE;
    }

    /**
     * The two settings go together here. initDefault puts verificationResultsBehavior back to
     * ALL_MATCH, so NO_DATA_MATCHES ends with the next amount scenario.
     */
    private void initGatewayDeclineVerificationFailed() {
        initDefault();
        gatewayBehavior = GatewayBehavior.DECLINE_VERIFICATION_FAILED;
        verificationResultsBehavior = VerificationResultsBehavior.NO_DATA_MATCHES;
    }

    private void initErrorDuringExecute() {
        initDefault();
        gatewayBehavior = GatewayBehavior.ERROR_DURING_EXECUTE;
    }

    private void initErrorDuringFinalize() {
        initDefault();
        gatewayBehavior = GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID;
    }

    private void initApproveAndRequireIdentification() {
        initDefault();
        // Both the scheme and the gateway option change. The scheme goes back to VISA with the
        // next scenario, since initDefault restores it.
        paymentDetailsScheme = PaymentDetailsScheme.MASTERCARD;
        gatewayOptions = EnumSet.of(GatewayOptions.REQUIRE_IDENTIFICATION);
    }

    private void initInconclusive() {
        initDefault();
        gatewayBehavior = GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID;
    }

    private void initGatewayApproveEarly() {
        initDefault();
        gatewayBehavior = GatewayBehavior.APPROVE_EARLY;
    }

    private void initDcc() {
        initDefault();
        // The DCC option replaces NONE in the gateway options. The DCC selection stays
        // ORIGINAL_SELECTED, as initDefault left it.
        gatewayOptions = EnumSet.of(GatewayOptions.DCC_SUPPORTED);
        dccLookupBehavior = DccLookupBehavior.SUCCESSFUL;
    }

    private void initSurcharge() {
        initDefault();
        // Works like the DCC scenario, but for surcharge. surchargeSelectionBehavior is not set
        // here and keeps its initial SELECTED value.
        gatewayOptions = EnumSet.of(GatewayOptions.SURCHARGE_SUPPORTED);
        surchargeLookupBehavior = SurchargeLookupBehavior.SUCCESSFUL;
    }

    private void initPartialApprovals() {
        initDefault();
        gatewayBehavior = GatewayBehavior.APPROVE_PARTIALLY;
    }

    /**
     * The configuration the integrator adjusts for MOCK mode; the provider's mock processors read it.
     */
    private static final DefaultMockConfiguration USER_MOCK_CONFIG = new DefaultMockConfiguration();

    /**
     * Returns the same static instance on every call, so a change made through one caller is seen
     * by every other reader of it until it is overwritten or reset.
     */
    public static DefaultMockConfiguration getUserMockConfig() {
        return USER_MOCK_CONFIG;
    }

    /**
     * Builds a new HashSet on each call, independent of any instance state, so a caller may change
     * the returned set without affecting later calls. It adds three accessories: two of
     * AccessoryType.MOCK and one of MIURA_SHUTTLE.
     */
    public static Set<WhitelistAccessory> getWhitelist() {
        Set<WhitelistAccessory> whitelistAccessories = new HashSet<>();
        WhitelistAccessory whitelistAccessory1 = new WhitelistAccessory("999999999", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MOCK, "06045370", null);
        // Only this first entry has its update status set explicitly; the other two keep whatever
        // the WhitelistAccessory constructor gives them.
        whitelistAccessory1.setUpdateStatus(WhitelistAccessory.UpdateStatus.DEVICE_PERFORMS_CHECK);
        whitelistAccessories.add(whitelistAccessory1);
        whitelistAccessories.add(new WhitelistAccessory("06045370", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MOCK, "06045370", null));
        whitelistAccessories.add(new WhitelistAccessory("06045371", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MIURA_SHUTTLE, "06045371", null));
        return whitelistAccessories;

    }

    public PaymentAccessoryBehavior getPaymentAccessoryBehavior() {
        return paymentAccessoryBehavior;
    }

    /**
     * Stored as given. Any scenario chosen by amount or subject overwrites it, because initDefault
     * sets it to APPROVE.
     */
    public void setPaymentAccessoryBehavior(PaymentAccessoryBehavior paymentAccessoryBehavior) {
        this.paymentAccessoryBehavior = paymentAccessoryBehavior;
    }

    public EnumSet<PaymentAccessoryOptions> getPaymentAccessoryOptions() {
        return paymentAccessoryOptions;
    }

    /**
     * A null argument becomes EnumSet.of(NONE). Any other set, including an empty one, is stored
     * by reference, so later changes the caller makes to that set show up here.
     */
    public void setPaymentAccessoryOptions(EnumSet<PaymentAccessoryOptions> paymentAccessoryOptions) {
        if (paymentAccessoryOptions == null) {
            this.paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        } else {
            this.paymentAccessoryOptions = paymentAccessoryOptions;
        }
    }

    public EnumSet<PaymentAccessoryExtraFeature> getPaymentAccessoryExtraFeatures() {
        return paymentAccessoryExtraFeatures;
    }

    @Override
    public void setPaymentAccessoryExtraFeatures(EnumSet<PaymentAccessoryExtraFeature> paymentAccessoryExtraFeatures) {
        // Unlike the options setters, this stores null as it is. resetToDefaults is the only
        // method that replaces the value with an empty set, and initDefault does not touch it.
        this.paymentAccessoryExtraFeatures = paymentAccessoryExtraFeatures;
    }

    public PaymentAccessorySource getPaymentAccessorySource() {
        return paymentAccessorySource;
    }

    public void setPaymentAccessorySource(PaymentAccessorySource paymentAccessorySource) {
        this.paymentAccessorySource = paymentAccessorySource;
    }

    public GatewayBehavior getGatewayBehavior() {
        return gatewayBehavior;
    }

    /**
     * Overwritten by every scenario, since initDefault sets APPROVE first and several scenarios
     * then pick their own gateway behaviour.
     */
    public void setGatewayBehavior(GatewayBehavior gatewayBehavior) {
        this.gatewayBehavior = gatewayBehavior;
    }

    @Override
    public GatewayProvisioningBehavior getGatewayProvisioningBehavior() {
        return gatewayProvisioningBehavior;
    }

    @Override
    public void setGatewayProvisioningBehavior(GatewayProvisioningBehavior gatewayProvisioningBehavior) {
        this.gatewayProvisioningBehavior = gatewayProvisioningBehavior;
    }

    @Override
    public EnumSet<GatewayOptions> getGatewayOptions() {
        return gatewayOptions;
    }

    @Override
    public void setGatewayOptions(EnumSet<GatewayOptions> gatewayOptions) {
        if (gatewayOptions == null) {
            this.gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        } else {
            this.gatewayOptions = gatewayOptions;
        }
    }

    @Override
    public EnumSet<PaymentDetailsSource> getGatewayProcessingOptionsAllowedSources() {
        return gatewayProcessingOptionsAllowedSources;
    }

    @Override
    public void setGatewayProcessingOptionsAllowedSources(EnumSet<PaymentDetailsSource> gatewayProcessingOptionsAllowedSources) {
        this.gatewayProcessingOptionsAllowedSources = gatewayProcessingOptionsAllowedSources;
    }

    @Override
    public void setGatewayProcessingOptionsBlockedTransactionTypes(Map<TransactionType, Set<PaymentDetailsScheme>> transactionTypes) {
        // Stores the caller's map itself, null included. The getter hands back that same map, so
        // changes made through either reference are shared.
        this.gatewayProcessingOptionsBlockedTransactionTypes = transactionTypes;
    }

    @Override
    public Map<TransactionType, Set<PaymentDetailsScheme>> getGatewayProcessingOptionsBlockedTransactionTypes() {
        return this.gatewayProcessingOptionsBlockedTransactionTypes;
    }


    /**
     * The accessor pair for accessoryUpdateBehavior is named getUpdateBehavior and
     * setUpdateBehavior rather than after the field.
     */
    public AccessoryUpdateBehavior getUpdateBehavior() {
        return accessoryUpdateBehavior;
    }

    public void setUpdateBehavior(AccessoryUpdateBehavior accessoryUpdateBehavior) {
        this.accessoryUpdateBehavior = accessoryUpdateBehavior;
    }

    public AccessoryConnectionBehavior getAccessoryConnectionBehavior() {
        return accessoryConnectionBehavior;
    }

    public void setAccessoryConnectionBehavior(AccessoryConnectionBehavior accessoryConnectionBehavior) {
        this.accessoryConnectionBehavior = accessoryConnectionBehavior;
    }

    public WhitelistBehavior getWhitelistBehavior() {
        return whitelistBehavior;
    }

    @Override
    public void setWhitelistBehavior(WhitelistBehavior whiteListBehavior) { this.whitelistBehavior = whiteListBehavior; }

    @Override
    public PaymentDetailsScheme getPaymentDetailsScheme() {
        return paymentDetailsScheme;
    }

    @Override
    public void setPaymentDetailsScheme(PaymentDetailsScheme paymentDetailsScheme) {
        this.paymentDetailsScheme = paymentDetailsScheme;
    }

    public PrinterAccessoryComponentBehavior getPrinterAccessoryComponentBehavior() {
        return printerAccessoryComponentBehavior;
    }

    public void setPrinterAccessoryComponentBehavior(PrinterAccessoryComponentBehavior printerAccessoryComponentBehavior) {
        this.printerAccessoryComponentBehavior = printerAccessoryComponentBehavior;
    }

    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return updateRequirementComponents;
    }

    /**
     * Accepts null. initDefault overwrites the value with an empty set the next time a scenario is
     * chosen.
     */
    public void setUpdateRequirementComponents(EnumSet<AccessoryUpdateRequirementComponent> updateRequirementComponents) {
        this.updateRequirementComponents = updateRequirementComponents;
    }

    public EnumSet<AccessoryComponentType> getSupportedAccessoryComponentTypes() {
        return supportedAccessoryComponentTypes;
    }

    public void setSupportedAccessoryComponentTypes(EnumSet<AccessoryComponentType> supportedAccessoryComponentTypes) {
        this.supportedAccessoryComponentTypes = supportedAccessoryComponentTypes;
    }

    /**
     * Assigns every field of this class except gatewayProcessingOptionsBlockedTransactionTypes and
     * surchargeSelectionBehavior. This goes beyond initDefault, which scenarios run: it also
     * restores the extra features, provisioning, allowed sources, alternative payment approval,
     * the stuck-display flag and the card-data-with-parameters behaviour.
     */
    @Override
    public void resetToDefaults() {
        this.paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
        this.paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        this.paymentAccessoryExtraFeatures = EnumSet.noneOf(PaymentAccessoryExtraFeature.class);
        this.paymentAccessorySource = PaymentAccessorySource.ICC;
        this.gatewayBehavior = GatewayBehavior.APPROVE;
        this.gatewayProvisioningBehavior = GatewayProvisioningBehavior.SUCCESS;
        this.gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        this.gatewayProcessingOptionsAllowedSources = EnumSet.allOf(PaymentDetailsSource.class);
        this.accessoryUpdateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
        this.accessoryConnectionBehavior = AccessoryConnectionBehavior.SUCCESS;
        this.whitelistBehavior = WhitelistBehavior.INCLUDE_CONNECTED;
        this.printerAccessoryComponentBehavior = PrinterAccessoryComponentBehavior.NORMAL;
        this.tippingAccessoryComponentBehavior = TippingAccessoryComponentBehavior.ENTERED;
        this.askForConfirmationBehavior = AskForConfirmationInteractionComponentBehavior.OK_PRESSED;
        this.askForNumberBehavior = AskForNumberInteractionComponentBehavior.SUCCESS;
        this.readCardBehavior = ReadCardBehavior.CARD_SWIPED;
        this.submitTransactionsBatchBehavior = SubmitTransactionsBatchBehavior.SUCCESS;
        this.synchronizeConfigurationBehavior = SynchronizeConfigurationBehavior.SUCCESS;
        this.offlineConfigurationBehavior = OfflineConfigurationBehavior.PRESENT;
        this.supportedAccessoryComponentTypes = EnumSet.allOf(AccessoryComponentType.class);
        this.supportedGatewayFeatures = EnumSet.allOf(GatewayFeature.class);
        this.processingWorkflowBehaviors = EnumSet.noneOf(ProcessingOptions.Behavior.class);
        this.alternativePaymentApprovalBehavior = AlternativePaymentApprovalBehavior.OFFLINE;
        this.workflowTypeForSessionLookups = TransactionWorkflowType.POS;

        this.paymentDetailsScheme = PaymentDetailsScheme.VISA;
        this.noCvmLimit = BigDecimal.ZERO;
        this.dccSelectionBehavior = DccSelectionBehavior.ORIGINAL_SELECTED;
        this.dccLookupBehavior = DccLookupBehavior.NOT_SUCCESSFUL;
        this.surchargeLookupBehavior = SurchargeLookupBehavior.NOT_SUCCESSFUL;
        this.verificationResultsBehavior = VerificationResultsBehavior.ALL_MATCH;
        // After a reset, getUpdateRequirementComponents returns null until a scenario or its
        // setter assigns a set.
        this.updateRequirementComponents = null;
        this.accessoryGetsStuckDuringDisplay = false;
        this.barcodeScannerBehavior = BarcodeScannerBehavior.SUCCESSFUL_SINGLE_SCAN;
        this.askForCardDataWithParametersBehavior = AskForCardDataWithParametersBehavior.SUCCESS;
    }

    public TippingAccessoryComponentBehavior getTippingAccessoryComponentBehavior() {
        return tippingAccessoryComponentBehavior;
    }

    public void setTippingAccessoryComponentBehavior(TippingAccessoryComponentBehavior tippingAccessoryComponentBehavior) {
        this.tippingAccessoryComponentBehavior = tippingAccessoryComponentBehavior;
    }

    public AskForConfirmationInteractionComponentBehavior getAskForConfirmationInteractionComponentBehavior() {
        return askForConfirmationBehavior;
    }

    public void setAskForConfirmationInteractionComponentBehavior(AskForConfirmationInteractionComponentBehavior askForConfirmationBehavior) {
        this.askForConfirmationBehavior = askForConfirmationBehavior;
    }

    public AskForNumberInteractionComponentBehavior getAskForNumberInteractionComponentBehavior() {
        return askForNumberBehavior;
    }

    public void setAskForNumberInteractionComponentBehavior(AskForNumberInteractionComponentBehavior askForNumberBehavior) {
        this.askForNumberBehavior = askForNumberBehavior;
    }

    /**
     * The getter is spelled getReadCardBehaviour while the setter uses setReadCardBehavior; both
     * act on readCardBehavior.
     */
    public ReadCardBehavior getReadCardBehaviour() {
        return readCardBehavior;
    }

    public void setReadCardBehavior(ReadCardBehavior readCardBehavior) {
        this.readCardBehavior = readCardBehavior;
    }

    /**
     * The getter is named getSubmitTransactionBehavior and the setter
     * setSubmitTransactionsBatchBehavior; both act on submitTransactionsBatchBehavior.
     */
    public SubmitTransactionsBatchBehavior getSubmitTransactionBehavior() {
        return submitTransactionsBatchBehavior;
    }

    public void setSubmitTransactionsBatchBehavior(SubmitTransactionsBatchBehavior behavior) {
        this.submitTransactionsBatchBehavior = behavior;
    }

    public SynchronizeConfigurationBehavior getSynchronizeConfigurationBehavior() {
        return synchronizeConfigurationBehavior;
    }

    public void setSynchronizeConfigurationBehavior(SynchronizeConfigurationBehavior synchronizeConfigurationBehavior) {
        this.synchronizeConfigurationBehavior = synchronizeConfigurationBehavior;
    }

    public EnumSet<GatewayFeature> getSupportedGatewayFeatures() {
        return supportedGatewayFeatures;
    }

    @Override
    public void setSupportedGatewayFeatures(EnumSet<GatewayFeature> supportedGatewayFeatures) {
        this.supportedGatewayFeatures = supportedGatewayFeatures;
    }

    @Override
    public EnumSet<ProcessingOptions.Behavior> getProcessingWorkflowBehaviors() {
        return processingWorkflowBehaviors;
    }

    @Override
    public void setProcessingWorkflowBehaviors(EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors) {
        // Stored by reference. The next scenario puts a new set in its place, so initDefault and
        // initValueLink never modify the caller's set.
        this.processingWorkflowBehaviors = processingWorkflowBehaviors;
    }

    @Override
    public void setAlternativePaymentApprovalBehavior(AlternativePaymentApprovalBehavior alternativePaymentApprovalBehavior) {
        this.alternativePaymentApprovalBehavior = alternativePaymentApprovalBehavior;
    }

    @Override
    public AlternativePaymentApprovalBehavior getAlternativePaymentApprovalBehavior() {
        return alternativePaymentApprovalBehavior;
    }

    @Override
    public void setNoCvmLimit(BigDecimal noCvmLimit) {
        this.noCvmLimit = noCvmLimit;
    }

    @Override
    public BigDecimal getNoCvmLimit() {
        return this.noCvmLimit;
    }

    @Override
    public void setOfflineConfigurationBehavior(OfflineConfigurationBehavior offlineConfigurationBehavior) {
        this.offlineConfigurationBehavior = offlineConfigurationBehavior;
    }

    @Override
    public OfflineConfigurationBehavior getOfflineConfigurationBehavior() {
        return offlineConfigurationBehavior;
    }

    @Override
    public DccSelectionBehavior getDccSelectionBehavior() {
        return this.dccSelectionBehavior;
    }

    @Override
    public void setDccSelectionBehavior(DccSelectionBehavior dccSelectionBehavior) {
        this.dccSelectionBehavior = dccSelectionBehavior;
    }

    @Override
    public DccLookupBehavior getDccLookupBehavior() {
        return this.dccLookupBehavior;
    }

    @Override
    public SurchargeSelectionBehavior getSurchargeSelectionBehavior() {
        return this.surchargeSelectionBehavior;
    }

    @Override
    public SurchargeLookupBehavior getSurchargeLookupBehavior() {
        return this.surchargeLookupBehavior;
    }

    @Override
    public void setDccLookupBehavior(DccLookupBehavior dccLookupBehavior) {
        this.dccLookupBehavior = dccLookupBehavior;
    }

    @Override
    public BarcodeScannerBehavior getBarcodeScannerBehavior() {
        return barcodeScannerBehavior;
    }

    @Override
    public void setBarcodeScannerBehavior(BarcodeScannerBehavior barcodeScannerBehavior) {
        this.barcodeScannerBehavior = barcodeScannerBehavior;
    }

    public void setAccessoryGetsStuckDuringDisplay(boolean accessoryGetsStuckDuringDisplay) {
        // Neither initDefault nor setupWithAmount changes this flag; only this setter and
        // resetToDefaults do.
        this.accessoryGetsStuckDuringDisplay = accessoryGetsStuckDuringDisplay;
    }

    public boolean isAccessoryGetsStuckDuringDisplay() {
        return accessoryGetsStuckDuringDisplay;
    }

    @Override
    public AskForCardDataWithParametersBehavior getAskForCardDataWithParametersBehavior() {
        return askForCardDataWithParametersBehavior;
    }

    @Override
    public void setAskForCardDataWithParametersBehavior(AskForCardDataWithParametersBehavior askForCardDataWithParametersBehavior) {
        this.askForCardDataWithParametersBehavior = askForCardDataWithParametersBehavior;
    }

    @Override
    public VerificationResultsBehavior getVerificationResultsBehavior() {
        return verificationResultsBehavior;
    }

    @Override
    public void setVerificationResultsBehavior(VerificationResultsBehavior verificationResultsBehavior) {
        // A value set here lasts only until the next scenario, because initDefault puts ALL_MATCH
        // back.
        this.verificationResultsBehavior = verificationResultsBehavior;
    }

    @Override
    public TransactionWorkflowType getWorkflowTypeForSessionLookups() {
        return workflowTypeForSessionLookups;
    }

    @Override
    public void setWorkflowTypeForSessionLookups(TransactionWorkflowType workflowTypeForSessionLookups) {
        // initDefault also restores this to POS, so it has to be set again after a scenario is
        // chosen by amount or subject.
        this.workflowTypeForSessionLookups = workflowTypeForSessionLookups;
    }

    @Override
    public String toString() {
        // Gives one name=value pair per field for logs and test output.
        // gatewayProcessingOptionsBlockedTransactionTypes, surchargeSelectionBehavior and
        // surchargeLookupBehavior do not appear in the text.
        return "DefaultMockConfiguration{" +
                "paymentAccessoryBehavior=" + paymentAccessoryBehavior +
                ", paymentAccessoryOptions=" + paymentAccessoryOptions +
                ", paymentAccessoryExtraFeatures=" + paymentAccessoryExtraFeatures +
                ", paymentAccessorySource=" + paymentAccessorySource +
                ", gatewayBehavior=" + gatewayBehavior +
                ", gatewayProvisioningBehavior=" + gatewayProvisioningBehavior +
                ", gatewayOptions=" + gatewayOptions +
                ", gatewayProcessingOptionsAllowedSources=" + gatewayProcessingOptionsAllowedSources +
                ", accessoryUpdateBehavior=" + accessoryUpdateBehavior +
                ", accessoryConnectionBehavior=" + accessoryConnectionBehavior +
                ", whitelistBehavior=" + whitelistBehavior +
                ", printerAccessoryComponentBehavior=" + printerAccessoryComponentBehavior +
                ", tippingAccessoryComponentBehavior=" + tippingAccessoryComponentBehavior +
                ", askForConfirmationBehavior=" + askForConfirmationBehavior +
                ", askForNumberBehavior=" + askForNumberBehavior +
                ", readCardBehavior=" + readCardBehavior +
                ", submitTransactionsBatchBehavior=" + submitTransactionsBatchBehavior +
                ", synchronizeConfigurationBehavior=" + synchronizeConfigurationBehavior +
                ", offlineConfigurationBehavior=" + offlineConfigurationBehavior +
                ", supportedAccessoryComponentTypes=" + supportedAccessoryComponentTypes +
                ", supportedGatewayFeatures=" + supportedGatewayFeatures +
                ", processingWorkflowBehaviors=" + processingWorkflowBehaviors +
                ", alternativePaymentApprovalBehavior=" + alternativePaymentApprovalBehavior +
                ", paymentDetailsScheme=" + paymentDetailsScheme +
                ", noCvmLimit=" + noCvmLimit +
                ", dccSelectionBehavior=" + dccSelectionBehavior +
                ", dccLookupBehavior=" + dccLookupBehavior +
                ", updateRequirementComponents=" + updateRequirementComponents +
                ", accessoryGetsStuckDuringDisplay=" + accessoryGetsStuckDuringDisplay +
                ", barcodeScannerBehavior=" + barcodeScannerBehavior +
                ", askForCardDataWithParametersBehavior=" + askForCardDataWithParametersBehavior +
                ", verificationResultsBehavior=" + verificationResultsBehavior +
                ", workflowTypeForSessionLookups=" + workflowTypeForSessionLookups +
                '}';
    }
}
