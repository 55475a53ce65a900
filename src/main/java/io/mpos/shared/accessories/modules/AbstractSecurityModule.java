/*
 * An abstract accessory module whose operations are all asynchronous: each one returns void and
 * reports only through the listener it is given. The constructor passes the accessory on to
 * AbstractModule. activateEncryption takes AccessoryKeys as its reply data, and the authentication
 * challenge is split into a start call with random bytes and a complete call with data.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Base for the accessory's encryption: reading its state, initializing and activating keys, and
 * the authentication challenge. Every call answers through the listener it is given.
 */
public abstract class AbstractSecurityModule extends AbstractModule {

    public AbstractSecurityModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * This call has only a success path, because EncryptionGetStatusListener has no failure
     * callback.
     */
    public abstract void getEncryptionStatus(EncryptionGetStatusListener listener);

    public abstract void initializeEncryption(EncryptionInitializeListener listener);

    public abstract void activateEncryption(AccessoryKeys encryptionReplyData, EncryptionActivateListener listener);

    /**
     * Start and complete use the same generic listener type, and both pass back an
     * AuthenticationChallenge.
     */
    public abstract void startAuthenticationChallenge(byte[] random, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);

    public abstract void completeAuthenticationChallenge(byte[] data, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);
}
