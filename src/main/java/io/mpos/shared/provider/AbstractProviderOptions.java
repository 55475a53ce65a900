/*
 * Immutable-looking holder for the provider mode, merchant identifier, merchant secret key and
 * supported transaction actions. Subclasses pass these through the constructor, and the getters
 * return the stored references unchanged.
 */
package io.mpos.shared.provider;

import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public abstract class AbstractProviderOptions implements ProviderOptions {

    protected ProviderMode mProviderMode;
    /**
     * The empty set assigned here is always replaced in the constructor, so the field ends up as
     * whatever set the caller passed, null included.
     */
    protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);
    protected String mMerchantSecretKey;
    protected String mMerchantIdentifier;

    protected AbstractProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        this.mProviderMode = providerMode;
        this.mSupportedActions = supportedActions;
        this.mMerchantSecretKey = merchantSecretKey;
        this.mMerchantIdentifier = merchantIdentifier;
    }

    @Override
    public ProviderMode getProviderMode() {
        return this.mProviderMode;
    }

    @Override
    public EnumSet<TransactionAction> getSupportedActions() {
        return this.mSupportedActions;
    }

    @Override
    public String getMerchantSecretKey() {
        return this.mMerchantSecretKey;
    }

    @Override
    public String getMerchantIdentifier() {
        return this.mMerchantIdentifier;
    }

    /**
     * The secret key is shown only as its character count, for example "12 characters", so the key
     * itself never appears in logs. The identifier is printed in quotes.
     */
    @Override
    public String toString() {
        return "AbstractProviderOptions{" +
                "mProviderMode=" + mProviderMode +
                ", mSupportedActions=" + mSupportedActions +
                ", mMerchantSecretKey=" + mMerchantSecretKey.length() + " characters" +
                ", mMerchantIdentifier='" + mMerchantIdentifier + '\'' +
                '}';
    }
}
