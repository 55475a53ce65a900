/*
 * Turns a MockConfiguration into a ProcessingOptionsContainer. Gateway features are mapped to
 * processing features, workflow behaviors are copied in, and every payment details source gets a
 * default status of ALLOWED or BLOCKED. The behaviors stored in the container then decide two
 * extras: a no-CVM limit on the magstripe options of the configured scheme, and fixed AID priority
 * lists. Blocked transaction types per scheme are copied from the configuration last.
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
import java.util.Set;

import static io.mpos.shared.provider.ProcessingOptions.Behavior.PREFERRED_AID_SELECTION;
import static io.mpos.shared.provider.ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT;
import static io.mpos.shared.provider.ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING;
import static io.mpos.shared.provider.ProcessingOptions.Feature.READ_LOYALTY_CARD;
import static io.mpos.shared.provider.ProcessingOptions.Status.ALLOWED;
import static io.mpos.shared.provider.ProcessingOptions.Status.BLOCKED;

public class MockProcessingOptionsFactory {

    public ProcessingOptionsContainer createProcessingOptions(MockConfiguration mockConfiguration) {
        EnumSet<MockConfiguration.GatewayFeature> gatewayFeatures = mockConfiguration.getSupportedGatewayFeatures();
        EnumSet<PaymentDetailsSource> allowedSources = mockConfiguration.getGatewayProcessingOptionsAllowedSources();
        EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors = mockConfiguration.getProcessingWorkflowBehaviors();
        BigDecimal noCvmLimit = mockConfiguration.getNoCvmLimit();
        PaymentDetailsScheme paymentDetailsScheme = mockConfiguration.getPaymentDetailsScheme();
        MockConfiguration.PaymentAccessorySource paymentAccessorySource = mockConfiguration.getPaymentAccessorySource();

        ProcessingOptionsContainer processingOptionsContainer = new ProcessingOptionsContainer();
        // A gateway feature with no mapping comes back as null and is skipped, so the container
        // receives only features that have a counterpart.
        for (MockConfiguration.GatewayFeature gatewayFeature : gatewayFeatures) {
            ProcessingOptions.Feature feature = mapGatewayFeature(gatewayFeature);
            if (feature != null) {
                processingOptionsContainer.addFeature(feature);
            }
        }
        // Behaviors are added before the checks below, which read them back from the container
        // rather than from the configuration set.
        processingOptionsContainer.addAccessoryBehaviors(processingWorkflowBehaviors);
        applyAllowedSources(processingOptionsContainer, allowedSources);
        Set<ProcessingOptions.Behavior> mappedProcessingWorkflowBehaviors = processingOptionsContainer.getAccessoryBehaviors();
        // Both conditions must hold; with this behavior set but an accessory source other than
        // MAGSTRIPE, no limit is written.
        if (mappedProcessingWorkflowBehaviors.contains(US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT)
                && paymentAccessorySource == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            // The same noCvmLimit goes to the MAGNETIC_STRIPE and MAGNETIC_STRIPE_FALLBACK options
            // of the configured scheme. This runs after applyAllowedSources has registered default
            // options for every source.
            ProcessingOptions creditProcessingOptions = processingOptionsContainer.getProcessingOptions(paymentDetailsScheme, PaymentDetailsSource.MAGNETIC_STRIPE);
            creditProcessingOptions.setNoCvmLimit(noCvmLimit);
            ProcessingOptions debitProcessingOptions = processingOptionsContainer.getProcessingOptions(paymentDetailsScheme, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
            debitProcessingOptions.setNoCvmLimit(noCvmLimit);
        }
        // The priority values are fixed: the two EMV entries share priority 5, while the two qVSDC
        // entries get 1 and 2.
        if (mappedProcessingWorkflowBehaviors.contains(PREFERRED_AID_SELECTION)) {
            List<AidConstraints.AidPriority> emvPriorities = Arrays.asList(
                    new AidConstraints.AidPriority("A0000000031010", 5),
                    new AidConstraints.AidPriority("A0000000041010", 5));
            List<AidConstraints.AidPriority> qVsdcPriorities = Arrays.asList(
                    new AidConstraints.AidPriority("A0000000032010", 1),
                    new AidConstraints.AidPriority("A0000000043060", 2));
            processingOptionsContainer.setAidConstraints(new AidConstraints(emvPriorities, qVsdcPriorities));
        }
        // Taken directly from the configuration, independent of the features and behaviors handled
        // above.
        processingOptionsContainer.setBlockedTransactionTypesPerScheme(mockConfiguration.getGatewayProcessingOptionsBlockedTransactionTypes());
        return processingOptionsContainer;
    }

    /**
     * Only OFFLINE_TRANSACTIONS and READ_LOYALTY_CARD have a counterpart; every other gateway
     * feature maps to null.
     */
    private ProcessingOptions.Feature mapGatewayFeature(MockConfiguration.GatewayFeature gatewayFeature) {
        switch (gatewayFeature) {
            case OFFLINE_TRANSACTIONS:
                return OFFLINE_TRANSACTION_PROCESSING;
            case READ_LOYALTY_CARD:
                return READ_LOYALTY_CARD;
            default:
                return null;
        }
    }

    /**
     * Walks every PaymentDetailsSource value, not just the allowed ones, so a source missing from
     * the set is explicitly BLOCKED. Example: allowedSources = {MAGNETIC_STRIPE} gives ALLOWED for
     * MAGNETIC_STRIPE and BLOCKED for MAGNETIC_STRIPE_FALLBACK and all other sources, and an empty
     * set blocks every source.
     */
    private void applyAllowedSources(ProcessingOptionsContainer processingOptionsContainer, EnumSet<PaymentDetailsSource> allowedSources) {
        for (PaymentDetailsSource paymentDetailsSource : PaymentDetailsSource.values()) {
            // A new ProcessingOptions per source means no two sources start out sharing one
            // options object.
            ProcessingOptions processingOptions = new ProcessingOptions();

            processingOptions.setStatus(allowedSources.contains(paymentDetailsSource) ? ALLOWED : BLOCKED);
            processingOptionsContainer.addDefaultProcessingOptions(paymentDetailsSource, processingOptions);
        }

    }

}
