/*
 * Asks the backend to start a password reset for a profile by posting form parameters to the
 * accounts/password-reset endpoint. The constructor fills the parameter map once, and execute
 * stores the caller's listener and sends the map. No reply parsing happens in this class.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.util.HashMap;

public class PasswordResetService extends ApiService {

    private HashMap<String, String> requestParameters = new HashMap<>();

    public PasswordResetService(final DeviceInformation deviceInfo,
                                final ServiceWrapper httpService,
                                final String applicationIdentifier,
                                final String profileIdentifier,
                                final ProviderMode providerMode) {

        super(deviceInfo, providerMode, httpService);
        this.endPoint = "accounts/password-reset";

        String deviceIdentifier = deviceInfo.getDeviceIdentifier();
        // A null device identifier is replaced by a fixed placeholder, so the map never holds null
        // for it.
        if (deviceIdentifier == null) {
            deviceIdentifier = "not available";
        }

        requestParameters.put("applicationIdentifier", applicationIdentifier);
        requestParameters.put("profileIdentifier", profileIdentifier);
        requestParameters.put("deviceIdentifier", deviceIdentifier);
    }

    /**
     * Each call sends the same parameter map and replaces any earlier listener.
     */
    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        post(createServiceUrl(), requestParameters);
    }

    @Override
    public String createServiceUrl() {
        // The endpoint is appended straight to the base URL, so the base must end with a path
        // separator.
        return getBaseURL() + endPoint;
    }
}
