/*
 * Base for backend calls: it holds the device data, the provider mode name and the base URL. It
 * turns GET, form POST, multipart and JSON requests into calls on a ServiceWrapper, using the
 * subclass's headers. Replies come back through a ServiceListenerAdapter that forwards to the
 * httpServiceListener field, so a subclass must set that field before sending. The field is read
 * when the reply arrives, not when the request starts, so a second request on one instance sends
 * the first request's reply to the newer listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.network.UserAgent;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.io.File;
import java.util.Map;

public abstract class HttpService {

    /**
     * Stored as the enum constant's name and passed into the User-Agent string.
     */
    private final String providerMode;
    private final String deviceId;
    protected DeviceInformation deviceInformation;

    /**
     * Taken from the provider mode at construction and replaceable through setBaseURL; it may or
     * may not end with a slash.
     */
    private String baseURL;
    protected HttpServiceListener httpServiceListener;
    private final ServiceWrapper serviceWrapper;

    public HttpService(DeviceInformation deviceInformation, ProviderMode providerMode, ServiceWrapper serviceWrapper) {
        this.deviceInformation = deviceInformation;
        this.serviceWrapper = serviceWrapper;
        this.providerMode = providerMode.name();
        this.deviceId = deviceInformation.getDeviceIdentifier();
        this.baseURL = providerMode.getBaseUrl();
    }

    /**
     * Passes null body parameters, which OkHttpServiceWrapper turns into a GET request with no
     * body.
     */
    protected void get(String url) {
        this.serviceWrapper.send(ServiceWrapper.HttpMethod.GET, url,
                new ServiceListenerAdapter(), this.getHeaderFields(), null);
    }

    /**
     * Form POST; OkHttpServiceWrapper rejects a null map, null entries or NUL characters with an
     * IllegalArgumentException.
     */
    protected void post(String url, Map<String, String> params) {
        this.serviceWrapper.send(ServiceWrapper.HttpMethod.POST, url,
                new ServiceListenerAdapter(), this.getHeaderFields(), params);
    }

    protected void postMultipart(String url, File zipFile) {
        this.serviceWrapper.sendMultipart(url, new ServiceListenerAdapter(), this.getHeaderFields(), zipFile);
    }

    /**
     * The JSON variants hand the response class to the wrapper, so the body is decoded before the
     * listener sees it.
     */
    protected <T> void getJson(String url, Class<T> clazz) {
        this.serviceWrapper.sendJson(ServiceWrapper.HttpMethod.GET, url, clazz,
                new ServiceListenerAdapter(),
                this.getHeaderFields(), null);
    }

    protected <T, Q> void postJson(String url, Q payload, Class<T> clazz) {
        this.serviceWrapper.sendJson(ServiceWrapper.HttpMethod.POST, url, clazz,
                new ServiceListenerAdapter(),
                this.getHeaderFields(), payload);
    }

    protected <T, Q> void putJson(String url, Q payload, Class<T> clazz) {
        this.serviceWrapper.sendJson(ServiceWrapper.HttpMethod.PUT, url, clazz,
                new ServiceListenerAdapter(),
                this.getHeaderFields(), payload);
    }

    protected <T, Q> void patchJson(String url, Q payload, Class<T> clazz) {
        this.serviceWrapper.sendJson(ServiceWrapper.HttpMethod.PATCH, url, clazz,
                new ServiceListenerAdapter(),
                this.getHeaderFields(), payload);
    }


    /**
     * Appends a slash only when it is missing, for example base becomes base/; a URL that already
     * ends with / is returned unchanged.
     */
    public String getBaseURL() {
        String baseUrl = this.baseURL;
        if (baseUrl.endsWith("/")) {
            return baseUrl;
        }
        return baseUrl + "/";
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Returns the stored URL as it is, without the slash handling of getBaseURL; subclasses
     * override this to add path segments.
     */
    public String createServiceUrl() {
        return this.baseURL;
    }

    /**
     * Builds the whole header map through getHeaderFields on each call and returns one entry, or
     * null when the entry is absent or the map is null.
     */
    public String getHeader(String headerName) {
        Map<String, String> headers = getHeaderFields();
        if (headers != null && headers.containsKey(headerName)) {
            return headers.get(headerName);
        }
        return null;
    }


    protected abstract Map<String, String> getHeaderFields();

    /**
     * Combines the SDK version, device id, provider mode name, operating system and device version
     * into one User-Agent string.
     */
    protected String createUserAgentHeader() {
        String userAgentString = UserAgent.createUserAgentString(deviceInformation.getSdkInformation().getVersion(),
                this.deviceId, this.providerMode,
                deviceInformation.getOperatingSystem().toString(), deviceInformation.getVersion());
        return userAgentString;
    }

    /**
     * Given to the wrapper in place of the real listener. The wrapper reports with a null service,
     * and this adapter substitutes the owning HttpService before forwarding.
     */
    class ServiceListenerAdapter<T> implements HttpServiceListener<T> {
        @Override
        public void onHTTPServiceSuccess(HttpService service, T response) {
            HttpService.this.httpServiceListener.onHTTPServiceSuccess(HttpService.this, response);
        }

        @Override
        public void onHTTPServiceFailure(HttpService service, MposError httpServiceError) {
            HttpService.this.httpServiceListener.onHTTPServiceFailure(HttpService.this, httpServiceError);
        }

    }
}
