/*
 * Builds a ProcessingOptionsContainer from a MockConfiguration. Supported gateway features are
 * mapped to processing features, workflow behaviours are copied in, and every payment details
 * source gets a default ALLOWED or BLOCKED status. Extra settings are then added depending on
 * which behaviours the container now holds. Those checks read the container itself, so
 * addAccessoryBehaviors must run before them. Each call builds a new container, and nothing is
 * shared between calls.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class MockProcessingOptionsFactory {

    public ProcessingOptionsContainer createProcessingOptions(MockConfiguration mockConfiguration) {
        EnumSet<MockConfiguration.GatewayFeature> gatewayFeatures = mockConfiguration.getSupportedGatewayFeatures();
        EnumSet<PaymentDetailsSource> paymentDetailsSources = mockConfiguration.getGatewayProcessingOptionsAllowedSources();
        EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors = mockConfiguration.getProcessingWorkflowBehaviors();
        BigDecimal noCvmLimit = mockConfiguration.getNoCvmLimit();
        PaymentDetailsScheme paymentDetailsScheme = mockConfiguration.getPaymentDetailsScheme();
        MockConfiguration.PaymentAccessorySource paymentAccessorySource = mockConfiguration.getPaymentAccessorySource();

        ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();

        // Gateway features with no processing counterpart come back as null and are skipped.
        for (MockConfiguration.GatewayFeature gatewayFeature : gatewayFeatures) {
            ProcessingOptions.Feature processingFeature = toProcessingFeature(gatewayFeature);
            if (processingFeature != null) {
                processingOptionsContainer.addFeature(processingFeature);
            }
        }

        processingOptionsContainer.addAccessoryBehaviors(processingWorkflowBehaviors);
        // Default statuses are added before the no-CVM step below, which reads options back by
        // scheme and source.
        populateProcessingOptionStatuses(processingOptionsContainer, paymentDetailsSources);

        // Both conditions must hold: the merchant credit/debit selection behaviour and a MAGSTRIPE
        // accessory source. The configured no-CVM limit then goes on the configured scheme's
        // options for both swipe and swipe-fallback sources. With the behaviour set but a
        // different accessory source, no limit is set.
        if (processingOptionsContainer.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT)) {
            if (paymentAccessorySource == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
                processingOptionsContainer.getProcessingOptions(paymentDetailsScheme, PaymentDetailsSource.MAGNETIC_STRIPE).setNoCvmLimit(noCvmLimit);
                processingOptionsContainer.getProcessingOptions(paymentDetailsScheme, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK).setNoCvmLimit(noCvmLimit);
            }
        }

        // Preferred AID selection installs a fixed constraint set of two preferred and two
        // fallback entries, independent of the rest of the configuration.
        if (processingOptionsContainer.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION)) {
            List<AidConstraints.AidEntry> preferredAids = Arrays.asList(
                    new AidConstraints.AidEntry("A0000000031010", 5),
                    new AidConstraints.AidEntry("A0000000041010", 5));

            List<AidConstraints.AidEntry> fallbackAids = Arrays.asList(
                    new AidConstraints.AidEntry("A0000000032010", 1),
                    new AidConstraints.AidEntry("A0000000043060", 2));

            AidConstraints aidConstraints = new AidConstraints(preferredAids, fallbackAids);

            processingOptionsContainer.setAidConstraints(aidConstraints);
        }

        // Blocked transaction types per scheme are copied whether or not any behaviour is set.
        processingOptionsContainer.setBlockedTransactionTypesPerScheme(mockConfiguration.getGatewayProcessingOptionsBlockedTransactionTypes());

        return processingOptionsContainer;
    }

    /**
     * Only two gateway features have a processing equivalent; any other value returns null, which
     * the caller drops.
     */
    private ProcessingOptions.Feature toProcessingFeature(MockConfiguration.GatewayFeature feature) {
        switch (feature) {
            case READ_LOYALTY_CARD:
                return ProcessingOptions.Feature.READ_LOYALTY_CARD;
            case OFFLINE_TRANSACTIONS:
                return ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING;
            default:
                return null;
        }
    }

    /**
     * Walks every PaymentDetailsSource value, not only the configured ones, so each source gets a
     * fresh options object. For example, an allowed set of {MAGNETIC_STRIPE} gives that source
     * ALLOWED and every other source BLOCKED, and an empty set blocks them all.
     */
    private void populateProcessingOptionStatuses(ProcessingOptionsContainer processingOptionsContainer, EnumSet<PaymentDetailsSource> paymentDetailsSources) {
        for (PaymentDetailsSource paymentDetailsSource : PaymentDetailsSource.values()) {
            ProcessingOptions processingOptions = new ProcessingOptions();
            processingOptions.setStatus(paymentDetailsSources.contains(paymentDetailsSource) ? ProcessingOptions.Status.ALLOWED : ProcessingOptions.Status.BLOCKED);
            processingOptionsContainer.addDefaultProcessingOptions(paymentDetailsSource, processingOptions);
        }
    }
}
