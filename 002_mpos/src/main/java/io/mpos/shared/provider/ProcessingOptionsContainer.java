/*
 * Holds the per-scheme and per-source processing rules, feature flags and accessory behaviors, and
 * answers whether a given card scheme, payment source and transaction type may proceed. Rules come
 * in through addDefaultProcessingOptions, addSchemeProcessingOptions and
 * setBlockedTransactionTypesPerScheme. getProcessingOptions resolves a scheme and source pair by
 * trying the scheme-and-source map, then the source map, then a built-in allowed or blocked
 * default. isTransactionAllowed, shouldUseDefaultCvm and isCoBrandingSupported all read through
 * that lookup, so rules added later change their answers. The getters return the live maps and
 * sets rather than copies, so callers share this state.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AidConstraints;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions.Behavior;
import io.mpos.shared.provider.ProcessingOptions.CVM;
import io.mpos.shared.provider.ProcessingOptions.Feature;
import io.mpos.shared.provider.ProcessingOptions.Status;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProcessingOptionsContainer {
    private final static String TAG = ProcessingOptionsContainer.class.getSimpleName();

    /**
     * Default for schemes in allowedSchemes that have no more specific entry; built with ALLOWED
     * status in the constructor.
     */
    private final ProcessingOptions approvedOptions;
    /**
     * Returned for any scheme outside allowedSchemes that has no scheme-and-source entry, whatever
     * source-only entries exist.
     */
    private final ProcessingOptions blockedOptions;

    /**
     * Source-only rules; getProcessingOptions consults these only when the scheme is in
     * allowedSchemes, but isSourceAllowed reads them for any scheme.
     */
    private final Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions = new HashMap<>();
    /**
     * Scheme, then source, to options; an entry here wins over every other rule, even for schemes
     * removed from allowedSchemes.
     */
    private final Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> sourceAndSchemeSpecificOptions = new HashMap<>();

    /**
     * Holds every scheme from the constructor on, and no method here removes one;
     * isTransactionAllowed checks it first.
     */
    private final EnumSet<PaymentDetailsScheme> supportedSchemes;
    /**
     * Chooses between approvedOptions and blockedOptions when no scheme-and-source entry matches.
     */
    private final EnumSet<PaymentDetailsScheme> allowedSchemes;
    private final EnumSet<Behavior> accessoryBehaviors = EnumSet.noneOf(Behavior.class);
    private final EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
    private AidConstraints aidConstraints;

    /**
     * Transaction type to the schemes that may not run it; filled only by
     * setBlockedTransactionTypesPerScheme.
     */
    private final Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes = new HashMap<>();

    public ProcessingOptionsContainer() {
        approvedOptions = createAllowedProcessingOptions();
        blockedOptions = createBlockedProcessingOptions();
        supportedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
        allowedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
        // These three schemes fall through to blockedOptions unless a scheme-and-source entry is
        // added for them.
        allowedSchemes.remove(PaymentDetailsScheme.GH_LINK);
        allowedSchemes.remove(PaymentDetailsScheme.UNION_PAY);
        allowedSchemes.remove(PaymentDetailsScheme.UNION_PAY_COMMON_DEBIT);
        aidConstraints = new AidConstraints();
    }

    /**
     * Checks run in order: scheme support, then the status of the resolved options, then the
     * per-type block. For example, UNION_PAY with no scheme-and-source entry resolves to
     * blockedOptions, whose status is BLOCKED, so this returns false before the transaction type
     * is looked at.
     */
    public boolean isTransactionAllowed(PaymentDetailsScheme scheme, PaymentDetailsSource source, TransactionType type) {
        if (!supportedSchemes.contains(scheme)) {
            String message = "The SDK currently does not support the respective scheme: " + scheme;
            return false;
        } else if (getProcessingOptions(scheme, source).getStatus() != Status.ALLOWED) {
            String message = "The server has blocked the usage of scheme " + scheme + " for source " + source;
            return false;
        } else if (shouldBlockTransaction(scheme, type)) {
            String message = "The server has blocked the usage of scheme " + scheme + " for transaction type " + type;
            return false;
        }
        String message = "The scheme " + scheme + " using source " + source + " is supported";
        return true;
    }

    /**
     * Looks only at the per-type block map; unlike isTransactionAllowed it ignores scheme support
     * and option status.
     */
    public boolean isTransactionTypeBlockedForScheme(PaymentDetailsScheme scheme, TransactionType type) {
        if (shouldBlockTransaction(scheme, type)) {
            String message = "The server has blocked the usage of scheme " + scheme + " for transaction type " + type;
            return true;
        }
        String message = "The scheme " + scheme + " is supported";
        return false;
    }

    /**
     * The containsKey test keeps get from returning null for a type that was never configured, so
     * an unknown type is never blocked.
     */
    private boolean shouldBlockTransaction(PaymentDetailsScheme scheme, TransactionType transactionType) {
        return blockedTransactionTypes.containsKey(transactionType) &&
               blockedTransactionTypes.get(transactionType).contains(scheme);
    }

    /**
     * Ignores schemes entirely: a source-only entry decides if present, otherwise approvedOptions,
     * whose status the constructor sets to ALLOWED.
     */
    public boolean isSourceAllowed(PaymentDetailsSource source) {
        if (sourceSpecificOptions.containsKey(source)) {
            return ProcessingOptions.Status.ALLOWED.equals(sourceSpecificOptions.get(source).getStatus());
        }
        return ProcessingOptions.Status.ALLOWED.equals(approvedOptions.getStatus());
    }

    public boolean isFeatureEnabled(Feature feature) {
        return features.contains(feature);
    }

    /**
     * Compares only the CVM of the resolved options. blockedOptions also has CVM.DEFAULT, so a
     * blocked scheme with no other entry still returns true here.
     */
    public boolean shouldUseDefaultCvm(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        if (getProcessingOptions(scheme, source).getCvm() != CVM.DEFAULT) {
            String message = "The scheme " + scheme + " using source " + source + " should use non-default CVM";
            return false;
        }
        String message = "The scheme " + scheme + " using source " + source + " should use default CVM";
        return true;
    }

    /**
     * Example: UNION_PAY with a scheme-and-source entry gets that entry; with only a source-only
     * entry it still gets blockedOptions, because the second and third branches both require the
     * scheme to be in allowedSchemes.
     */
    public ProcessingOptions getProcessingOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        //checks if there are scheme and source based  processing options
        if ((sourceAndSchemeSpecificOptions.containsKey(scheme) && sourceAndSchemeSpecificOptions.get(scheme).containsKey(source))) {
            return sourceAndSchemeSpecificOptions.get(scheme).get(source);
        }
        //if not, and scheme is allowed, use source based ones
        else if (sourceSpecificOptions.containsKey(source) && allowedSchemes.contains(scheme)) {
            return sourceSpecificOptions.get(source);
        }
        //if not, use default options for allowed schemes
        else if (allowedSchemes.contains(scheme)) {
            return approvedOptions;
        }
        return blockedOptions;
    }

    /**
     * A second call for the same source replaces the earlier options.
     */
    public void addDefaultProcessingOptions(PaymentDetailsSource source, ProcessingOptions processingOptions) {
        sourceSpecificOptions.put(source, processingOptions);
    }

    /**
     * The inner map for a scheme is created on first use; repeating a scheme and source pair
     * overwrites the earlier options.
     */
    public void addSchemeProcessingOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source,
                                           ProcessingOptions processingOptions) {
        Map<PaymentDetailsSource, ProcessingOptions> processingOptionsMap;

        if (!sourceAndSchemeSpecificOptions.containsKey(scheme)) {
            processingOptionsMap = new HashMap<>();
            sourceAndSchemeSpecificOptions.put(scheme, processingOptionsMap);
        } else {
            processingOptionsMap = sourceAndSchemeSpecificOptions.get(scheme);
        }

        processingOptionsMap.put(source, processingOptions);
    }

    /**
     * Merges into the existing map: a type already present has its whole scheme set replaced, not
     * combined with the new one.
     */
    public void setBlockedTransactionTypesPerScheme(Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes) {
        this.blockedTransactionTypes.putAll(blockedTransactionTypes);
    }

    /**
     * Differs from createBlockedProcessingOptions only in status and fallback status; both use
     * zero retries, DEFAULT CVM, a zero no-CVM limit and co-branding enabled.
     */
    private ProcessingOptions createAllowedProcessingOptions() {
        ProcessingOptions options = new ProcessingOptions();
        options.setStatus(ProcessingOptions.Status.ALLOWED);
        options.setFallbackStatus(ProcessingOptions.Status.ALLOWED);
        options.setFallbackRequiredRetries(0);
        options.setCvm(ProcessingOptions.CVM.DEFAULT);
        options.setNoCvmLimit(BigDecimal.ZERO);
        options.setCoBrandingSupported(true);
        return options;
    }

    private ProcessingOptions createBlockedProcessingOptions() {
        ProcessingOptions options = new ProcessingOptions();
        options.setStatus(ProcessingOptions.Status.BLOCKED);
        options.setFallbackStatus(ProcessingOptions.Status.BLOCKED);
        options.setFallbackRequiredRetries(0);
        options.setCvm(ProcessingOptions.CVM.DEFAULT);
        options.setNoCvmLimit(BigDecimal.ZERO);
        options.setCoBrandingSupported(true);
        return options;
    }

    public void addFeature(Feature feature) {
        features.add(feature);
    }

    public EnumSet<Feature> getFeatures() {
        return features;
    }

    /**
     * Counts schemes that have scheme-and-source entries, not entries: one scheme configured for
     * two sources gives 1, and source-only entries add nothing.
     */
    public int size() {
        return sourceAndSchemeSpecificOptions.size();
    }

    public void addAccessoryBehavior(Behavior behavior) {
        accessoryBehaviors.add(behavior);
    }

    public void addAccessoryBehaviors(Set<Behavior> behaviors) {
        accessoryBehaviors.addAll(behaviors);
    }

    public EnumSet<Behavior> getAccessoryBehaviors() {
        return accessoryBehaviors;
    }

    public AidConstraints getAidConstraints() {
        return aidConstraints;
    }

    public void setAidConstraints(AidConstraints aidConstraints) {
        this.aidConstraints = aidConstraints;
    }

    @Override
    public String toString() {
        return "ProcessingOptionsContainer{" +
                ", sourceSpecificOptions=" + sourceSpecificOptions +
                ", sourceAndSchemeSpecificOptions=" + sourceAndSchemeSpecificOptions +
                ", accessoryBehaviors=" + accessoryBehaviors +
                ", features=" + features +
                ", blockedTransactionTypesPerScheme=" + blockedTransactionTypes +
                '}';
    }

    /**
     * True when either the merchant-selection or the shopper-selection behavior has been added.
     */
    public boolean isUSMagstripeEnabled() {
        return accessoryBehaviors.contains(Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT)
                || accessoryBehaviors.contains(Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
    }

    /**
     * True once the US_EMV_REFUND_WORKFLOW behavior has been added.
     */
    public boolean isQuickChipRefundEnabled() {
        return accessoryBehaviors.contains(Behavior.US_EMV_REFUND_WORKFLOW);
    }

    public boolean isFullEmvRefundEnabled() {
        return accessoryBehaviors.contains(Behavior.FULL_EMV_REFUND_WORKFLOW);
    }

    public boolean isUsEmvRefundEnabled() {
        return accessoryBehaviors.contains(Behavior.US_EMV_REFUND_WORKFLOW);
    }

    public Map<PaymentDetailsSource, ProcessingOptions> getSourceSpecificOptions() {
        return sourceSpecificOptions;
    }

    public Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> getSourceAndSchemeSpecificOptions() {
        return sourceAndSchemeSpecificOptions;
    }

    /**
     * Uses the same resolution as getProcessingOptions; both built-in defaults report co-branding
     * as supported.
     */
    public boolean isCoBrandingSupported(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        return getProcessingOptions(scheme, source).isCoBrandingSupported();
    }
}
