/*
 * Holds merchant login credentials and the provider mode, all required by validation; its toString
 * keeps the secret's characters out of the text.
 */
package io.sydatra.payserver.bridge.model.message.request;

import io.mpos.provider.ProviderMode;
import io.sydatra.payserver.bridge.log.LogUtils;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class LoginMerchantRequest {
    @NotNull
    private ProviderMode providerMode;
    @NotBlank
    private String merchantIdentifier;
    @NotBlank
    private String merchantSecret;

    public ProviderMode getProviderMode() {
        return providerMode;
    }

    public void setProviderMode(ProviderMode providerMode) {
        this.providerMode = providerMode;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String getMerchantSecret() {
        return merchantSecret;
    }

    public void setMerchantSecret(String merchantSecret) {
        this.merchantSecret = merchantSecret;
    }

    /**
     * Prints the identifier as is, but for the secret passes only its length to
     * LogUtils.maskPassword. A 12-character secret therefore contributes nothing but the mask
     * built from 12, and a null secret prints as null.
     */
    @Override
    public String toString() {
        return "LoginMerchantRequest{" +
                "providerMode=" + providerMode +
                ", merchantIdentifier='" + merchantIdentifier + '\'' +
                ", merchantSecret='" + (merchantSecret != null ? LogUtils.maskPassword(merchantSecret.length()) : null) + '\'' +
                '}';
    }
}
