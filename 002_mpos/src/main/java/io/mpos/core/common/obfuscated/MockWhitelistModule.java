/*
 * Handles the gateway side of accessory whitelisting, provisioning and key or configuration
 * retrieval. Whitelist and provisioning replies are built by WhitelistAccessoryProvider according
 * to MockConfiguration. Each of these replies also rebuilds processing options through
 * MockProcessingOptionsFactory. getWhitelistedAccessories and a successful provisionAccessory
 * store the new options in the provider configuration, while getWhitelistWithOptions only passes
 * them to its callback. Key, configuration and requirement requests always succeed with empty
 * results.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockWhitelistModule extends AbstractMockProvider {

    private WhitelistAccessoryProvider whitelistProvider;
    private MockProcessingOptionsFactory processingOptionsFactory;
    private MockConfiguration mockConfiguration;
    private MockDelay mockDelay;
	/**
	 * Receives a freshly built options container on each whitelist lookup and on each successful
	 * provisioning.
	 */
	private AbstractConfiguration providerConfiguration;

    public MockWhitelistModule(MockConfiguration mockConfiguration, Provider provider, MockDelay mockDelay, Configuration providerConfiguration) {
        super(provider);
        this.whitelistProvider = new WhitelistAccessoryProvider(provider);
        this.mockDelay = mockDelay;
        this.processingOptionsFactory = new MockProcessingOptionsFactory();
        this.mockConfiguration = mockConfiguration;
		// The cast requires an AbstractConfiguration; any other Configuration makes the
		// constructor throw ClassCastException.
		this.providerConfiguration = (AbstractConfiguration) providerConfiguration;
	}

    @Override
    public void getWhitelistedAccessories(
            GenericOperationSuccessFailureListener<AbstractMockProvider, Set<WhitelistAccessory>> listener) {
        bolts.Task.callInBackground(() -> {
            mockDelay.waitDelayShort(Breakpoint.LOOKUP_WHITELISTED_ACCESSORIES);

            ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory
                    .createProcessingOptions(mockConfiguration);

            // The options are stored before the listener is notified, so the configuration already
            // holds them when the listener runs.
            providerConfiguration.setProcessingOptionsContainer(processingOptionsContainer);

            listener.onOperationSuccess(this, whitelistProvider.createWhitelistedAccessories(mockConfiguration.getWhitelistBehavior()));
            return null;
        });
    }

    @Override
    public void getWhitelistWithOptions(WhitelistAccessoriesCallback whitelistCallback) {
        // No MockDelay wait here, and the provider configuration is left untouched; the new
        // container only goes to the callback.
        bolts.Task.callInBackground(() -> {
            ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory
                    .createProcessingOptions(mockConfiguration);

            whitelistCallback.onWhitelistLoaded(whitelistProvider.createWhitelistedAccessories(mockConfiguration.getWhitelistBehavior()), processingOptionsContainer);
            return null;
        });
    }

    @Override
    public void retrieveKeysWithParameters(Map<String, Object> map, PaymentAccessory paymentAccessory, AccessoryKeysCallback keysCallback) {
        // Task.call instead of callInBackground: the body runs on Bolts' immediate executor,
        // normally the calling thread, so the caller waits out the delay. The map and accessory
        // are ignored.
        bolts.Task.call(() -> {
            mockDelay.waitDelayShort();

            AccessoryKeys keys = new AccessoryKeys();
            keysCallback.onKeysRetrieved(keys);

            return null;
        });
    }

    @Override
    public void retrieveAccessoryKeys(PaymentAccessory paymentAccessory, AccessoryKeysCallback keysCallback) {
        bolts.Task.call(() -> {
            mockDelay.waitDelayShort();

            // A new, empty AccessoryKeys is returned on every call.
            AccessoryKeys keys = new AccessoryKeys();
            keysCallback.onKeysRetrieved(keys);

            return null;
        });
    }

    @Override
    public void requestConfiguration(PaymentAccessory paymentAccessory, AccessoryConfigurationCallback configurationCallback) {
        bolts.Task.call(() -> {
            mockDelay.waitDelayShort(Breakpoint.REQUEST_CONFIGURATION);

            // The configuration callback always receives an empty list.
            List configurationRequirements = new ArrayList();
            configurationCallback.onConfigurationRetrieved(configurationRequirements);

            return null;
        });
    }

    @Override
    public void requestAccessoryRequirements(PaymentAccessory paymentAccessory, WhitelistAccessoryRequirementsCallback requirementsCallback) {
        bolts.Task.call(() -> {
            mockDelay.waitDelayShort();

			List accessoryRequirements = new ArrayList();
            requirementsCallback.onRequirementsRetrieved(accessoryRequirements);

            return null;
        });
    }

    @Override
    public void fetchWhitelistRequirements(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> operationSuccessFailureListener) {
        bolts.Task.call(() -> {
            mockDelay.waitDelayShort();
            // Success with a new empty requirement list for the given accessory.
            operationSuccessFailureListener.onOperationSuccess(paymentAccessory, new ArrayList<>());
            return null;
        });
    }

    @Override
    public void provisionAccessory(PaymentAccessory attachedAccessory, AccessoryProvisionCallback provisioningCallback) {
        bolts.Task.callInBackground(() -> {
            mockDelay.waitDelayShort();


            // Any behaviour other than SUCCESS fails with ACCESSORY_NOT_WHITELISTED. The accessory
            // is then not whitelisted and the configuration is not changed.
            if (mockConfiguration.getGatewayProvisioningBehavior() == MockConfiguration.GatewayProvisioningBehavior.SUCCESS) {
                // Whitelisting runs before the list for the success callback is created.
                whitelistProvider.whitelistAccessory(attachedAccessory);

                ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory
                        .createProcessingOptions(mockConfiguration);

                providerConfiguration.setProcessingOptionsContainer(processingOptionsContainer);

                provisioningCallback.success(attachedAccessory,
                        whitelistProvider.createWhitelistedAccessories(mockConfiguration.getWhitelistBehavior()));
            } else {
                provisioningCallback.failure(attachedAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
            }
            return null;
        });
    }

    @Override
    public void handleEmptyOperation(AbstractPaymentAccessory paymentAccessory, AccessoryOperationParams emptyParams, GenericOperationSuccessFailureListener<Void, Void> successFailureListener) {
        // Runs synchronously on the calling thread with no delay, ignores the accessory and
        // params, and reports success with two nulls.
        successFailureListener.onOperationSuccess(null, null);
    }
}
