/*
 * Stands in for the backend that provisions payment accessories: every operation answers without
 * contacting a server, most after a short mock delay. Whitelists come from a
 * WhitelistAccessoryStore and are shaped by the whitelist behavior in the mock configuration,
 * while processing options are rebuilt from that configuration by MockProcessingOptionsFactory.
 * loadWhitelist and a successful updatePayment store the new options on the shared configuration
 * settings before notifying, so they are in place when the listener runs. Only updatePayment can
 * report failure, depending on the gateway provisioning behavior.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockAccessoryProvisioner extends AccessoryOperations {
    /**
     * Shared by loadWhitelist, handleRequest and updatePayment. updatePayment adds the accessory
     * to it before building the whitelist it reports.
     */
    private WhitelistAccessoryStore whitelistResolver;
    private MockProcessingOptionsFactory processingOptionsFactory;
    private MockConfiguration configuration;
    private MockDelay delay;
    private AbstractConfiguration configurationSettings;

    public MockAccessoryProvisioner(MockConfiguration mockConfiguration, Provider provider, MockDelay delay, Configuration configuration) {
        super(provider);
        this.whitelistResolver = new WhitelistAccessoryStore(provider);
        this.delay = delay;
        this.processingOptionsFactory = new MockProcessingOptionsFactory();
        this.configuration = mockConfiguration;
        // Cast once here, so a Configuration that is not an AbstractConfiguration makes
        // construction throw ClassCastException.
        this.configurationSettings = (AbstractConfiguration) configuration;
    }

    @Override
    public void loadWhitelist(GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> listener) {
        Task.callInBackground(() -> {
            delay.waitDelayShort(Breakpoint.LOOKUP_WHITELISTED_ACCESSORIES);
            ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptions(configuration);
            configurationSettings.setProcessingOptionsContainer(processingOptionsContainer);
            listener.onOperationSuccess(this, whitelistResolver.buildWhitelist(configuration.getWhitelistBehavior()));
            return null;
        });
    }

    @Override
    public void handleRequest(WhitelistListener listener) {
        // Unlike loadWhitelist, there is no delay, and the options go to the listener instead of
        // being stored on the configuration settings.
        Task.callInBackground(() -> {
            ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptions(configuration);
            listener.onWhitelist(whitelistResolver.buildWhitelist(configuration.getWhitelistBehavior()), processingOptionsContainer);
            return null;
        });
    }

    @Override
    public void startPayment(Map<String, Object> paymentData, PaymentAccessory paymentAccessory, AccessoryKeysListener listener) {
        // Task.call without an executor runs on Bolts' immediate executor, so the calling thread
        // waits out the short delay before onKeys fires with a freshly constructed AccessoryKeys.
        Task.call(() -> {
            delay.waitDelayShort();
            listener.onKeys(new AccessoryKeys());
            return null;
        });
    }

    @Override
    public void finishPayment(PaymentAccessory paymentAccessory, AccessoryKeysListener listener) {
        // Same synchronous pattern as startPayment, answering with a new AccessoryKeys.
        Task.call(() -> {
            delay.waitDelayShort();
            listener.onKeys(new AccessoryKeys());
            return null;
        });
    }

    @Override
    public void abortPayment(PaymentAccessory paymentAccessory, WhitelistRequirementsListener listener) {
        Task.call(() -> {
            // Waits at the REQUEST_CONFIGURATION breakpoint, then reports an empty list of
            // requirements.
            delay.waitDelayShort(Breakpoint.REQUEST_CONFIGURATION);
            listener.onRequirements(new ArrayList<>());
            return null;
        });
    }

    @Override
    public void verifyPayment(PaymentAccessory paymentAccessory, AccessoryRequirementsListener listener) {
        Task.call(() -> {
            // Reports an empty requirements list after the short delay.
            delay.waitDelayShort();
            listener.onRequirements(new ArrayList<>());
            return null;
        });
    }

    @Override
    public void fetchWhitelistRequirements(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        // Always succeeds with an empty requirement list, passing the accessory back as the source
        // of the result.
        Task.call(() -> {
            delay.waitDelayShort();
            listener.onOperationSuccess(paymentAccessory, new ArrayList<>());
            return null;
        });
    }

    @Override
    public void updatePayment(PaymentAccessory paymentAccessory, AccessoryWhitelistListener listener) {
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // Only the SUCCESS behavior provisions. Any other value, including null, fails with
            // ACCESSORY_NOT_WHITELISTED.
            if (configuration.getGatewayProvisioningBehavior() == MockConfiguration.GatewayProvisioningBehavior.SUCCESS) {
                // The store is updated before the options are rebuilt and the whitelist is built
                // for the listener.
                whitelistResolver.addAccessory(paymentAccessory);
                ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptions(configuration);
                configurationSettings.setProcessingOptionsContainer(processingOptionsContainer);
                listener.success(paymentAccessory, whitelistResolver.buildWhitelist(configuration.getWhitelistBehavior()));
            } else {
                listener.failure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
            }
            return null;
        });
    }

    @Override
    public void readData(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // Answers at once on the caller's thread with fixed bytes decoded from a Base64 constant,
        // whatever accessory is passed.
        listener.onOperationSuccess(paymentAccessory, Helper.decodeBase64AsBytes("YW55IGNhcm5hbCBwbGVhc3=="));
    }

    @Override
    public void authenticate(PaymentAccessory paymentAccessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // Synchronous fixed response: the challenge is ignored, and getBytes uses the platform
        // default charset.
        listener.onOperationSuccess(paymentAccessory, "foo".getBytes());
    }

    @Override
    public void authenticateAccessory(PaymentAccessory paymentAccessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<Accessory, Void> listener) {
        // Succeeds at once with a null result, matching the Void type.
        listener.onOperationSuccess(paymentAccessory, null);
    }

    @Override
    public void processAccessoryRequest(AbstractPaymentAccessory accessory, UpdateSteps previous, GenericOperationSuccessFailureListener<Void, Void> listener) {
        // Succeeds at once without looking at the previous update steps.
        listener.onOperationSuccess(null,null);
    }

}
