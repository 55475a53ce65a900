/*
 * Adds API-level conventions on top of HttpService. A request URL is the base URL, then an API
 * version segment, then an endpoint set by the subclass. Every request carries Accept, User-Agent
 * and SDK build headers, plus optional accessory, transaction and serial-number headers.
 * Subclasses set the endpoint and identifier fields before sending and may override getApiVersion,
 * which defaults to v2.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiService extends HttpService {

    public static final String API_VERSION_V1 = "v1";
    public static final String API_VERSION_V2 = "v2";
    public static final String API_VERSION_V2_1 = "v2.1";
    public static final String API_VERSION_V2_2 = "v2.2";
    public static final String API_VERSION_V3 = "v3";

    /**
     * Appended to the URL unchanged; it must be set before createServiceUrl runs, or the string
     * null ends up in the URL.
     */
    protected String endPoint;
    protected String accessoryIdentifier;
    protected String transactionIdentifier;
    protected String connectedAccessorySerialNumber;

    public ApiService(DeviceInformation deviceInformation, ProviderMode providerMode, ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerMode, serviceWrapper);
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        Map<String, String> headerFields = new HashMap<>();
        headerFields.put("Accept", "application/json");
        headerFields.put("User-Agent", createUserAgentHeader());
        headerFields.put("X-Sdk-Build", deviceInformation.getSdkInformation().getBuild());

        // Each optional header is sent only when its value is non-null and non-empty, so setting a
        // field to an empty string drops that header.
        if (accessoryIdentifier != null && !accessoryIdentifier.isEmpty()) {
            headerFields.put("X-Accessory-Id", accessoryIdentifier);
        }

        if (transactionIdentifier != null && !transactionIdentifier.isEmpty()) {
            headerFields.put("X-Transaction-Id", transactionIdentifier);
        }

        if (connectedAccessorySerialNumber != null && !connectedAccessorySerialNumber.isEmpty()) {
            headerFields.put("X-Accessory-Serial-Number", connectedAccessorySerialNumber);
        }

        return headerFields;
    }

    @Override
    public String createServiceUrl() {
        String apiVersion = getApiVersion();
        if (!apiVersion.endsWith("/")) apiVersion += "/";
        return getBaseURL() + apiVersion + endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    protected String getApiVersion() {
        return API_VERSION_V2;
    }
}
