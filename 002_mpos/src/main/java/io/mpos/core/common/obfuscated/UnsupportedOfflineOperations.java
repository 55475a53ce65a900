/*
 * Supplies a provider for offline mode in which the whitelist, initialization, payment-request,
 * session and accessory operations are all refused. Each of the nine overrides throws
 * MposRuntimeException as soon as it is called, wrapping a DefaultMposError of type
 * INTERNAL_INCONSISTENCY.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnsupportedOfflineOperations extends AbstractMockProvider {

    /**
     * The constructor only hands the provider to the base class and keeps no state of its own.
     */
    public UnsupportedOfflineOperations(Provider provider){
        super(provider);
    }

    @Override
    public void retrieveWhitelist(GenericOperationSuccessFailureListener<AbstractMockProvider, Set<WhitelistAccessory>> listener) {
        // As in every override here, the throw happens on the caller's thread before any work
        // starts, so the listener or callback argument is never called. Callers must catch the
        // runtime exception rather than wait for a failure callback, because nothing will ever
        // arrive.
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void initialize(WhitelistAccessoriesCallback callback) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void sendPaymentRequest(Map<String, Object> keyValuePairs, PaymentAccessory accessory, AccessoryKeysCallback callback) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void startPaymentSession(PaymentAccessory accessory, AccessoryKeysCallback callback) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void handleAccessoryEvent(PaymentAccessory accessory, AccessoryConfigurationCallback callback) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void updateAccessoryState(PaymentAccessory accessory, WhitelistAccessoryRequirementsCallback callback) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void retrieveAccessoryRequirements(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void configureAccessory(PaymentAccessory accessory, AccessoryProvisionCallback callback) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

    @Override
    public void runAccessoryOperation(AbstractPaymentAccessory accessory, AccessoryOperationParams operationParams, GenericOperationSuccessFailureListener<Void, Void> listener) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented"));
    }

}
