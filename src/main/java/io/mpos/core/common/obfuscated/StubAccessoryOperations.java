/*
 * Implementation of AccessoryOperations in which every operation throws MposRuntimeException with
 * ErrorType.INTERNAL_INCONSISTENCY as soon as it is called. The exception leaves the method on the
 * caller's thread, so no listener passed in is ever invoked. Callers see the failure as an
 * unchecked exception rather than through a listener's failure path. The constructor only forwards
 * the provider to ProviderHolder.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubAccessoryOperations extends AccessoryOperations {

    public StubAccessoryOperations(Provider provider) {
        super(provider);
    }

    /**
     * Arguments are never examined, so a null listener still produces this same exception rather
     * than a NullPointerException.
     */
    @Override
    public void loadWhitelist(GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> successFailureListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void handleRequest(WhitelistListener whitelistListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    /**
     * The map and the accessory are ignored, and the throw happens before any accessory
     * interaction.
     */
    @Override
    public void startPayment(Map<String, Object> stringObjectMap, PaymentAccessory paymentAccessory, AccessoryKeysListener accessoryKeysListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void finishPayment(PaymentAccessory paymentAccessory, AccessoryKeysListener accessoryKeysListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    /**
     * Abort throws too, so code that calls abortPayment while cleaning up after a failed payment
     * must catch the exception itself.
     */
    @Override
    public void abortPayment(PaymentAccessory paymentAccessory, WhitelistRequirementsListener whitelistRequirementsListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void verifyPayment(PaymentAccessory paymentAccessory, AccessoryRequirementsListener accessoryRequirementsListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    /**
     * Callers waiting for a requirements list receive none; the call ends with the exception
     * instead.
     */
    @Override
    public void fetchWhitelistRequirements(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> successFailureListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void updatePayment(PaymentAccessory paymentAccessory, AccessoryWhitelistListener accessoryWhitelistListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void readData(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> successFailureListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    /**
     * No response bytes are produced; the throw replaces any success or failure callback.
     */
    @Override
    public void authenticate(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> successFailureListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    @Override
    public void authenticateAccessory(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<Accessory, Void> successFailureListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }

    /**
     * UpdateSteps is not consulted, so the exception is thrown whatever step is requested.
     */
    @Override
    public void processAccessoryRequest(AbstractPaymentAccessory abstractPaymentAccessory, UpdateSteps updateSteps, GenericOperationSuccessFailureListener<Void, Void> successFailureListener) {
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not yet implemented");
    }
}
