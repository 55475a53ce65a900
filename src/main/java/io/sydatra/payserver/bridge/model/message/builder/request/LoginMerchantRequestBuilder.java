/*
 * Holds the tag, provider mode and merchant credentials for a merchant login request and hands
 * itself to MasterMessage on build; RootRequestBuilder.loginMerchant is the caller in this code.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.provider.ProviderMode;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

public class LoginMerchantRequestBuilder {
    private String tag;
    private ProviderMode providerMode;
    private String merchantIdentifier;
    private String merchantSecret;

    /**
     * Parameter order is tag, mode, identifier, secret, matching loginMerchant; each value is
     * stored as passed, nulls included.
     */
    public LoginMerchantRequestBuilder(String tag,
                                       ProviderMode providerMode,
                                       String merchantIdentifier,
                                       String merchantSecret) {
        this.tag = tag;
        this.providerMode = providerMode;
        this.merchantIdentifier = merchantIdentifier;
        this.merchantSecret = merchantSecret;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    public String getTag() {
        return tag;
    }

    public ProviderMode getProviderMode() {
        return providerMode;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public String getMerchantSecret() {
        return merchantSecret;
    }
}
