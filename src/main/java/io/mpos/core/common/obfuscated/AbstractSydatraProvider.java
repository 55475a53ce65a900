/*
 * Base for API services that authenticate each request with merchant credentials: the constructor
 * copies the identifier and secret key from the provider options, and the header override adds
 * them to the headers the parent class builds.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

import java.util.Map;

public abstract class AbstractSydatraProvider extends ApiService {

    private String mMerchantIdentifier;
    private String mMerchantSecretKey; 
    
    public AbstractSydatraProvider(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerOptions.getProviderMode(), serviceWrapper);
        mMerchantIdentifier = providerOptions.getMerchantIdentifier();
        mMerchantSecretKey = providerOptions.getMerchantSecretKey();
    }
    
    @Override
    protected Map<String, String> getHeaderFields() {
        // The map returned by the parent must be mutable, because the entry below is written
        // straight into it.
        Map<String, String> headerFields = super.getHeaderFields();
        // Overwrites any Authorization entry the parent set. A null credential is concatenated as
        // the text "null".
        headerFields.put("Authorization", "sydatra-merchantIdentifier merchantIdentifier=" + mMerchantIdentifier + ",merchantSecretKey=" + mMerchantSecretKey);
        return headerFields;
    }

    public String getMerchantIdentifier() {
        return mMerchantIdentifier;
    }
    
}
