/*
 * Authenticates a payment accessory through a fixed chain of five asynchronous steps. First a
 * challenge is read via AccessoryOperations and passed to the accessory's security module. That
 * module's answer is sent back through operations.authenticate, its reply is completed by the
 * security module, and the result is confirmed with operations.authenticateAccessory. Each step
 * starts only from the previous step's success callback, and a failure at any step ends the chain.
 * The accessory is marked AUTHENTICATING when start runs and set back to IDLE on both success and
 * failure before the listener hears the outcome.
 */
package io.mpos.core.common.obfuscated;

import static io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;

public class AuthenticationWorkflow extends WorkflowBase {

    private final AbstractPaymentAccessory accessory;
    private final AccessoryOperations operations;
    /**
     * Set by start and never cleared, so it receives whatever result the chain produces; null is
     * allowed and then only the accessory state changes.
     */
    private GenericOperationSuccessFailureListener<WorkflowBase, Void> listener;

    @AssistedInject
    public AuthenticationWorkflow(@Assisted AccessoryOperations accessoryOperations,
                                  @Assisted AbstractPaymentAccessory abstractPaymentAccessory,
                                  ProcessingWorkflowFactory fragmentFactory,
                                  Profiler profiler) {
        super(fragmentFactory, profiler);
        this.operations = accessoryOperations;
        this.accessory = abstractPaymentAccessory;
    }

    public void start(GenericOperationSuccessFailureListener<WorkflowBase, Void> listener) {
        this.listener = listener;
        // The state is raised before the first request so observers see AUTHENTICATING for the
        // whole chain; onAuthenticationSucceeded or onAuthenticationFailed resets it to IDLE.
        accessory.propagateAccessoryState(AccessoryState.AUTHENTICATING);
        requestChallenge();
    }

    private void requestChallenge() {
        // Step one: the data read from the operations is used as the raw challenge bytes for the
        // security module.
        operations.readData(accessory, genericOperationSuccessFailureListener(
                (accessory, message) -> sendChallengeToSecurityModule(message),
                (accessory, error) -> onAuthenticationFailed(error)));
    }

    private void sendChallengeToSecurityModule(byte[] challenge) {
        accessory
                .getSecurityModule()
                .startAuthenticationChallenge(
                        challenge,
                        genericOperationSuccessFailureListener(
                                (accessory, message) -> completeChallenge(message),
                                (accessory, error) -> onAuthenticationFailed(error)
                        )
                );
    }

    private void completeChallenge(AuthenticationChallenge authenticationChallenge) {
        // Step three: the security module's AuthenticationChallenge goes to the operations layer,
        // and the byte array it answers with feeds completeSecurityModuleChallenge.
        operations.authenticate(
                accessory,
                authenticationChallenge,
                genericOperationSuccessFailureListener(
                        (accessory, message) -> completeSecurityModuleChallenge(message),
                        (accessory, error) -> onAuthenticationFailed(error)));
    }

    private void completeSecurityModuleChallenge(byte[] challenge) {
        accessory
                .getSecurityModule()
                .completeAuthenticationChallenge(
                        challenge,
                        genericOperationSuccessFailureListener(
                                (accessory, message) -> finishAuthentication(message),
                                (accessory, error) -> onAuthenticationFailed(error)
                        )
                );
    }

    private void finishAuthentication(AuthenticationChallenge authenticationChallenge) {
        // Final step; the result value from authenticateAccessory is ignored and only its success
        // or failure matters.
        operations.authenticateAccessory(
                accessory,
                authenticationChallenge,
                genericOperationSuccessFailureListener(
                        (accessory, result) -> onAuthenticationSucceeded(),
                        (accessory, error) -> onAuthenticationFailed(error)
                )
        );
    }


    /**
     * Success is reported with a null value because the listener is typed with Void.
     */
    private void onAuthenticationSucceeded() {
        accessory.propagateAccessoryState(AccessoryState.IDLE);
        if (listener != null) {
            listener.onOperationSuccess(this, null);
        }
    }

    /**
     * Shared sink for every step's failure, so the listener receives the error of whichever step
     * failed first and no later step runs.
     */
    private void onAuthenticationFailed(MposError error) {
        accessory.propagateAccessoryState(AccessoryState.IDLE);
        if (listener != null) {
            listener.onOperationFailure(this, error);
        }
    }


}
