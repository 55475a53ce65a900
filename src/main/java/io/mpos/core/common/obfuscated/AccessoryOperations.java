/*
 * Abstract contract for accessory whitelist, payment-lifecycle, data-read and authentication
 * operations, built on ProviderHolder so that every implementation receives the provider through
 * its constructor. No method returns a value. Each one hands its outcome to the listener passed as
 * its last argument. That listener is either a dedicated listener type or a
 * GenericOperationSuccessFailureListener parameterised with two types, such as PaymentAccessory
 * and byte[].
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AccessoryOperations extends ProviderHolder {
    public AccessoryOperations(Provider provider) {
        super(provider);
    }

    public abstract void loadWhitelist(GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> successFailureListener);

    public abstract void handleRequest(WhitelistListener whitelistListener);

    /**
     * Takes a String-to-Object map alongside the accessory; this contract does not define the
     * map's keys.
     */
    public abstract void startPayment(Map<String, Object> stringObjectMap, PaymentAccessory paymentAccessory, AccessoryKeysListener accessoryKeysListener);

    public abstract void finishPayment(PaymentAccessory paymentAccessory, AccessoryKeysListener accessoryKeysListener);

    public abstract void abortPayment(PaymentAccessory paymentAccessory, WhitelistRequirementsListener whitelistRequirementsListener);

    public abstract void verifyPayment(PaymentAccessory paymentAccessory, AccessoryRequirementsListener accessoryRequirementsListener);

    public abstract void fetchWhitelistRequirements(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> successFailureListener);

    public abstract void updatePayment(PaymentAccessory paymentAccessory, AccessoryWhitelistListener accessoryWhitelistListener);

    public abstract void readData(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> successFailureListener);

    public abstract void authenticate(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> successFailureListener);

    /**
     * Unlike authenticate, this variant's listener is parameterised with Accessory and Void rather
     * than PaymentAccessory and byte[].
     */
    public abstract void authenticateAccessory(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<Accessory, Void> successFailureListener);

    /**
     * This is the only operation that takes AbstractPaymentAccessory instead of the
     * PaymentAccessory interface, together with UpdateSteps and a listener parameterised with
     * Void, Void.
     */
    public abstract void processAccessoryRequest(AbstractPaymentAccessory abstractPaymentAccessory, UpdateSteps updateSteps, GenericOperationSuccessFailureListener<Void, Void> successFailureListener);
}
