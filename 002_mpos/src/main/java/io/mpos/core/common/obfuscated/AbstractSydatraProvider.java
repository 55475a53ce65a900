/*
 * Forwards the device information, the provider mode read from the options and the backend service
 * context to the BaseProvider constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

public abstract class AbstractSydatraProvider extends BaseProvider {

    public AbstractSydatraProvider(DeviceInformation deviceInformation, ProviderOptions options, BackendServiceContext backendServiceContext) {
        super(deviceInformation, options.getProviderMode(), backendServiceContext);
    }
}
