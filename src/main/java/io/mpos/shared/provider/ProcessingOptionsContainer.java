/*
 * Holds processing rules and answers whether a given scheme, source and transaction type may be
 * used. Options resolve in layers: scheme-and-source entries come first, then per-source defaults
 * for allowed schemes, then a built-in allowed default, and finally a built-in blocked default for
 * schemes outside the allowed set. A separate map blocks chosen schemes for each transaction type,
 * and feature and accessory behavior flags live in enum sets. The add and set methods fill these
 * structures and the query methods read them, without any synchronization.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AidConstraints;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProcessingOptionsContainer {

	/**
	 * These are shared results of getProcessingOptions, and ProcessingOptions has setters, so
	 * mutating a returned default changes it for every scheme that falls back to it.
	 */
	private final ProcessingOptions approvedOptions;
	private final ProcessingOptions blockedOptions;
	private final EnumSet<PaymentDetailsScheme> supportedSchemes;
	private final EnumSet<PaymentDetailsScheme> allowedSchemes;
	private final Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions = new HashMap<>();
	private final Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> sourceAndSchemeSpecificOptions = new HashMap<>();
	private final EnumSet<ProcessingOptions.Behavior> accessoryBehaviors = EnumSet.noneOf(ProcessingOptions.Behavior.class);
	private final EnumSet<ProcessingOptions.Feature> features = EnumSet.noneOf(ProcessingOptions.Feature.class);
	private final Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes = new HashMap<>();

	private AidConstraints aidConstraints;

	@SuppressWarnings("unused")
    private static final String TAG = "ProcessingOptionsContainer";

	public ProcessingOptionsContainer() {
		approvedOptions = createAllowedProcessingOptions();
		blockedOptions = createBlockedProcessingOptions();
		// supportedSchemes holds every scheme and nothing here removes any. allowedSchemes drops
		// GH_LINK and both UNION_PAY variants, so those three resolve to blockedOptions unless
		// they have a scheme-specific entry.
		supportedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
		allowedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
		allowedSchemes.remove(PaymentDetailsScheme.GH_LINK);
		allowedSchemes.remove(PaymentDetailsScheme.UNION_PAY);
		allowedSchemes.remove(PaymentDetailsScheme.UNION_PAY_COMMON_DEBIT);
		aidConstraints = new AidConstraints();
	}

	public boolean isTransactionAllowed(PaymentDetailsScheme scheme, PaymentDetailsSource source, TransactionType transactionType) {
		// Because supportedSchemes holds every scheme, this rejects only a null scheme, since
		// EnumSet.contains(null) is false.
		if (!supportedSchemes.contains(scheme)) {
			String message = "The SDK currently does not support the respective scheme: " + scheme;
			return false;
		}

		// A BLOCKED, UNKNOWN or null status fails here; for example, UNION_PAY with no
		// scheme-specific entry resolves to blockedOptions and returns false.
		if(getProcessingOptions(scheme, source).getStatus() != ProcessingOptions.Status.ALLOWED) {
			String message = "The server has blocked the usage of scheme " + scheme + " for source " + source;
			return false;
		}

		if (shouldBlockTransaction(scheme, transactionType)) {
			String message = "The server has blocked the usage of scheme " + scheme + " for transaction type " + transactionType;
			return false;
		}

		String message = "The scheme " + scheme + " using source " + source + " is supported";
		return true;
	}

	public boolean isTransactionTypeBlockedForScheme(PaymentDetailsScheme scheme, TransactionType transactionType) {
		if (shouldBlockTransaction(scheme, transactionType)) {
			String message = "The server has blocked the usage of scheme " + scheme + " for transaction type " + transactionType;
			return true;
		}

		String message = "The scheme " + scheme + " is supported";
		return false;
	}

	private boolean shouldBlockTransaction(PaymentDetailsScheme scheme, TransactionType transactionType) {
		// Entries are keyed by transaction type and list the schemes blocked for that type; a type
		// absent from the map blocks nothing.
		return blockedTransactionTypes.containsKey(transactionType) && blockedTransactionTypes.get(transactionType).contains(scheme);
	}


	/**
	 * Scheme-specific entries are ignored here. Without a per-source entry this falls back to
	 * approvedOptions, which is ALLOWED unless a caller has mutated it.
	 */
	public boolean isSourceAllowed(PaymentDetailsSource source) {
		if (sourceSpecificOptions.containsKey(source)) {
			return ProcessingOptions.Status.ALLOWED.equals(sourceSpecificOptions.get(source).getStatus());
		}
		return ProcessingOptions.Status.ALLOWED.equals(approvedOptions.getStatus());
	}

	public boolean isFeatureEnabled(ProcessingOptions.Feature feature) {
		return features.contains(feature);
	}

	/**
	 * True only when the resolved options carry CVM.DEFAULT; both built-in defaults do, so only
	 * configured entries can turn this off.
	 */
	public boolean shouldUseDefaultCvm(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
		if(getProcessingOptions(scheme, source).getCvm() != ProcessingOptions.CVM.DEFAULT) {
			String message = "The scheme " + scheme + " using source " + source + " should use non-default CVM";
			return false;
		}
		String message = "The scheme " + scheme + " using source " + source + " should use default CVM";
		return true;
	}

	/**
	 * Example: after addSchemeProcessingOptions(UNION_PAY, s, o), the pair (UNION_PAY, s) returns
	 * o even though UNION_PAY is not in allowedSchemes. UNION_PAY with any other source skips the
	 * per-source map and gets blockedOptions.
	 */
	public ProcessingOptions getProcessingOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
		if(sourceAndSchemeSpecificOptions.containsKey(scheme) && sourceAndSchemeSpecificOptions.get(scheme).containsKey(source)) {
			return sourceAndSchemeSpecificOptions.get(scheme).get(source);
		}
		
		else if(sourceSpecificOptions.containsKey(source) && allowedSchemes.contains(scheme)) {
			return sourceSpecificOptions.get(source);
		}
		
		else if (allowedSchemes.contains(scheme)){
			return approvedOptions;
		}

		return blockedOptions;
	}
	
	/**
	 * Replaces any earlier entry for the same source; these options take effect only for schemes
	 * in allowedSchemes.
	 */
	public void addDefaultProcessingOptions(PaymentDetailsSource source, ProcessingOptions processingOptions) {
		sourceSpecificOptions.put(source, processingOptions);
	}
	
	public void addSchemeProcessingOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source, ProcessingOptions processingOptions) {
		Map<PaymentDetailsSource, ProcessingOptions> schemeSpecific;
		// The inner map for a scheme is created on first use, and a repeated scheme and source
		// pair overwrites the earlier options.
		if(!sourceAndSchemeSpecificOptions.containsKey(scheme)) {
			schemeSpecific = new HashMap<>();
			sourceAndSchemeSpecificOptions.put(scheme, schemeSpecific);
		} else {
			schemeSpecific = sourceAndSchemeSpecificOptions.get(scheme);
		}
		
		schemeSpecific.put(source, processingOptions);
	}

	public void setBlockedTransactionTypesPerScheme(Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes) {
		// putAll merges by transaction type: a type already present gets the new scheme set in
		// full rather than a union, and the caller's set objects are stored, not copied.
		this.blockedTransactionTypes.putAll(blockedTransactionTypes);
	}
	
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

	public void addFeature(ProcessingOptions.Feature feature) {
		features.add(feature);
	}
	
	/**
	 * Returns the live set, so changes made by the caller affect isFeatureEnabled.
	 */
	public EnumSet<ProcessingOptions.Feature> getFeatures() {
		return features;
	}
	
	/**
	 * Counts the schemes that have at least one scheme-specific entry, not the scheme and source
	 * pairs or the per-source entries.
	 */
	public int size() {
		return sourceAndSchemeSpecificOptions.size();
	}

	public void addAccessoryBehavior(ProcessingOptions.Behavior behavior) {
		accessoryBehaviors.add(behavior);
	}

	public void addAccessoryBehaviors(Set<ProcessingOptions.Behavior> behaviors) {
		accessoryBehaviors.addAll(behaviors);
	}

	/**
	 * Returns the live set that the magstripe and refund checks below read directly.
	 */
	public EnumSet<ProcessingOptions.Behavior> getAccessoryBehaviors() {
		return accessoryBehaviors;
	}

	public AidConstraints getAidConstraints() {
		return aidConstraints;
	}

	/**
	 * Accepts null, which getAidConstraints then returns; the constructor starts the field with a
	 * new AidConstraints().
	 */
	public void setAidConstraints(AidConstraints aidConstraints) {
		this.aidConstraints = aidConstraints;
	}

	@Override
	public String toString() {
		return
				"ProcessingOptionsContainer{" +
				", sourceSpecificOptions=" + sourceSpecificOptions +
				", sourceAndSchemeSpecificOptions=" + sourceAndSchemeSpecificOptions +
				", accessoryBehaviors=" + accessoryBehaviors +
				", features=" + features +
				", blockedTransactionTypesPerScheme=" + blockedTransactionTypes +
				'}';
	}

	public boolean isUSMagstripeEnabled() {
		// True if either the merchant or the shopper selection variant is present.
		return accessoryBehaviors.contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT) ||
			accessoryBehaviors.contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
	}

	/**
	 * Reads the same US_EMV_REFUND_WORKFLOW flag as isUsEmvRefundEnabled, so the two methods
	 * always agree.
	 */
	public boolean isQuickChipRefundEnabled() {
		return accessoryBehaviors.contains(ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW);
	}

	public boolean isFullEmvRefundEnabled() {
		return accessoryBehaviors.contains(ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW);
	}

	public boolean isUsEmvRefundEnabled() {
		return accessoryBehaviors.contains(ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW);
	}

	public Map<PaymentDetailsSource, ProcessingOptions> getSourceSpecificOptions() {
		return sourceSpecificOptions;
	}

	public Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> getSourceAndSchemeSpecificOptions() {
		return sourceAndSchemeSpecificOptions;
	}

	/**
	 * Resolves through getProcessingOptions, so a scheme that falls to either built-in default
	 * reports true.
	 */
	public boolean isCoBrandingSupported(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
		return getProcessingOptions(scheme, source).isCoBrandingSupported();
	}
}
