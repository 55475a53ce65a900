package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

/**
 * The log upload service's name for a backend call authenticated with the merchant credentials
 * of the provider options; the work is AbstractSydatraProvider's.
 */
public abstract class BaseHttpService extends AbstractSydatraProvider {

    public BaseHttpService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerOptions, serviceWrapper);
    }
}
