/*
 * Security module for a payment accessory that answers every encryption and authentication request
 * with success. The status and activation replies report the accessory's own encryption details.
 * Activation also removes SECURITY from the configuration's set of pending update components, the
 * only use of MockConfiguration here. Everything except the activation reply runs synchronously on
 * the calling thread.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.MockConfiguration;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import java.util.Collections;

public class MockSecurityModule extends AbstractSecurityModule {

	private final MockConfiguration mockConfiguration;

	public MockSecurityModule(final MockConfiguration mockConfiguration, final PaymentAccessory accessory) {
		super(accessory);
		this.mockConfiguration = mockConfiguration;
	}

	@Override
	public void getEncryptionStatus(EncryptionGetStatusListener listener) {
		// The accessory must be an AbstractPaymentAccessory, or the cast throws.
		listener.success(mAccessory, ((AbstractPaymentAccessory) mAccessory).getEncryptionDetails());
	}

	@Override
	public void initializeEncryption(EncryptionInitializeListener listener) {
		// Synchronous success with an empty map.
		listener.success(mAccessory, Collections.emptyMap());
	}

	@Override
	public void activateEncryption(AccessoryKeys encryptionReplyData, final EncryptionActivateListener listener) {
			// The reply data is ignored. Removal happens synchronously before the task is
			// scheduled, so a check of update requirements made right after this call no longer
			// finds SECURITY.
			mockConfiguration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SECURITY);

			bolts.Task.callInBackground(() -> {
				// The trailing flag is always false.
				listener.success(mAccessory, ((AbstractPaymentAccessory) mAccessory).getEncryptionDetails(), false);
				return null;
			});
	}

	@Override
	public void startAuthenticationChallenge(byte[] random, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
		// The random bytes are ignored; a new, empty challenge is returned synchronously, and
		// completion behaves the same way.
		listener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
	}

	@Override
	public void completeAuthenticationChallenge(byte[] data, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
		listener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
	}

}
