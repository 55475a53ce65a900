/*
 * Transport contract used by HttpService: plain, form and multipart requests report the body as a
 * String, while sendJson sends a payload and reports the response decoded into responseClass.
 */
package io.mpos.core.common.obfuscated;

import java.io.File;
import java.util.Map;

public interface ServiceWrapper {

    /**
     * The five verbs a request may use; OkHttpServiceWrapper maps each one to its own name.
     */
    public enum HttpMethod{
        GET,
        POST,
        PUT,
        DELETE,
        PATCH;
    }

    public void send(HttpMethod method, String url, HttpServiceListener<String> serviceListener, Map<String, String> headerParams, Map<String, String> bodyParams);

    public void sendMultipart(String url, HttpServiceListener<String> serviceListener, Map<String, String> headerParams, File file);

    public <T, Q> void sendJson(HttpMethod method, String url, Class<T> responseClass, HttpServiceListener<T> serviceListener, Map<String, String> headerParams, Q payload);
}
