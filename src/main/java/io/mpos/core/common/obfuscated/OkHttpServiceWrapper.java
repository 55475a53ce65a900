/*
 * Implements ServiceWrapper on OkHttp: send builds a plain or form request, sendMultipart uploads
 * one zip file, and sendJson serialises a payload with kotlinx JSON. All three enqueue the call
 * asynchronously. Replies take one of two paths: enqueueRaw hands the body on as a string, and
 * enqueueDecoded decodes it into the requested class. Each outcome reaches the listener inside a
 * bolts background task, and that task is then passed to a FailureContinuation. Network exceptions
 * and non-2xx responses become MposError values through the public static toMposError and
 * responseToMposError.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendErrorDTO;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JvmStreamsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class OkHttpServiceWrapper implements ServiceWrapper {

    private static final String TAG = "OkHttpWrapper";

    /**
     * Content type of every JSON request body built by buildJsonRequest.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client;
    /**
     * Shared by request encoding, response decoding and backend error parsing, so its
     * configuration governs all three.
     */
    private final Json json;

    public OkHttpServiceWrapper(OkHttpClient client, Json json) {
        this.client = client;
        this.json = json;
    }

    @Override
    public void send(HttpMethod method, String url, HttpServiceListener<String> serviceListener, Map<String, String> headerParams, Map<String, String> bodyParams) {
        Request request = buildRequest(method, url, headerParams, bodyParams);
        enqueueRaw(request, serviceListener);
    }

    @Override
    public void sendMultipart(String url, HttpServiceListener<String> serviceListener, Map<String, String> headerParams, File file) {
        // A null file makes this return without building a request, so the listener is never
        // called.
        if (file == null) return;
        Request request = buildMultipartRequest(url, headerParams, file);
        enqueueRaw(request, serviceListener);
    }

    private Request buildRequest(HttpMethod httpMethod, String url, Map<String, String> headerParams, Map<String, String> bodyParams) {
        // Only a GET with no parameters is built without a body, and OkHttp then defaults the
        // method to GET. Every other combination goes through buildFormBody, which throws when
        // bodyParams is null.
        if (bodyParams == null && httpMethod == HttpMethod.GET) {
            return new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headerParams))
                    .build();
        }
        return new Request.Builder()
                .url(url)
                .headers(Headers.of(headerParams))
                .method(toMethodName(httpMethod), buildFormBody(bodyParams))
                .build();
    }

    private Request buildMultipartRequest(String url, Map<String, String> headerParams, File file) {
        if (file == null) throw new IllegalArgumentException("Expected file parameter");

        // A single form part named file, carrying the file's own name and typed as a zip archive;
        // multipart uploads are always sent with POST.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/zip"), file))
                .build();
        return new Request.Builder()
                .url(url)
                .headers(Headers.of(headerParams))
                .method(toMethodName(HttpMethod.POST), requestBody)
                .build();
    }

    private <T> void enqueueRaw(Request request, HttpServiceListener<String> serviceListener) {
        if (request == null) return;

        // The call completes on OkHttp's threads, and each callback hands its work to a bolts
        // background task, so listener code runs on that executor rather than inside the OkHttp
        // callback.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // If the listener throws, the task faults; the finished task goes to the
                // FailureContinuation built with this label and the listener.
                Task.callInBackground(() -> {
                    // The service argument is null here; HttpService's adapter replaces it with
                    // the owning service.
                    serviceListener.onHTTPServiceFailure(null, toMposError(e));
                    return null;
                }).continueWith(FailureContinuation.forHttpFailure("HTTP request failed", serviceListener));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // isSuccessful covers status codes 200 to 299; any other code is mapped by
                // responseToMposError.
                if (response.isSuccessful()) {
                    Task.callInBackground(() -> {
                        ResponseBody responseBody = response.body();
                        // A missing body yields an empty string rather than null; string() reads
                        // the body fully and closes it.
                        String result = "";
                        if (responseBody != null) {
                            result = responseBody.string();
                        }
                        serviceListener.onHTTPServiceSuccess(null, result);
                        return null;
                    }).continueWith(FailureContinuation.forHttpFailure("HTTP successful request handling", serviceListener));
                } else {
                    Task.callInBackground(() -> {
                        serviceListener.onHTTPServiceFailure(null, responseToMposError(response, json));
                        return null;
                    }).continueWith(FailureContinuation.forHttpFailure("HTTP unsuccessful request handling", serviceListener));
                }
            }
        });
    }

    @Override
    public <T, Q> void sendJson(HttpMethod httpMethod, String url, Class<T> clazz, HttpServiceListener<T> serviceListener, Map<String, String> headerParams, Q payload) {
        enqueueJson(this.client, httpMethod, url, clazz, serviceListener, headerParams, payload);
    }

    private <T> void enqueueDecoded(OkHttpClient client, Request request, Class<T> responseClass, HttpServiceListener<T> serviceListener) {
        if (request == null) return;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // Unlike enqueueRaw, this path logs network failures here as well as inside
                // toMposError.
                Log.w(TAG, "Failed:" + e.getLocalizedMessage(), e);
                Task.callInBackground(() -> {
                    serviceListener.onHTTPServiceFailure(null, toMposError(e));
                    return null;
                }).continueWith(FailureContinuation.forHttpFailure("HTTP request failed", serviceListener));
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                if (response.isSuccessful()) {
                    Task.callInBackground(() -> {
                        // Decoding happens inside the task, so a body that fails to deserialise
                        // faults the task and reaches the FailureContinuation instead of
                        // onHTTPServiceSuccess.
                        serviceListener.onHTTPServiceSuccess(null, decodeResponse(response, responseClass));
                        return null;
                    }).continueWith(FailureContinuation.forHttpFailure("HTTP successful request handling", serviceListener));
                } else {
                    Task.callInBackground(() -> {
                        serviceListener.onHTTPServiceFailure(null, responseToMposError(response, json));
                        return null;
                    }).continueWith(FailureContinuation.forHttpFailure("HTTP unsuccessful request handling", serviceListener));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T decodeResponse(Response response, Class<T> clazz) throws IOException {
        try {
            // Streams the body straight into the kotlinx serializer looked up for clazz at run
            // time, which is why the cast is unchecked; clazz must be serializable.
            return (T) JvmStreamsKt.decodeFromStream(json, SerializersKt.serializer(clazz), response.body().byteStream());
        } finally {
            // Closes the body whether decoding succeeds or throws, which releases the connection.
            response.body().close();
        }
    }

    private <T, Q> void enqueueJson(OkHttpClient client, HttpMethod httpMethod, String url, Class<T> responseClass, final HttpServiceListener<T> serviceListener, Map<String, String> headerParams, Q payload) {
        // The response class chosen here decides which serializer enqueueDecoded uses on success.
        Request request = buildJsonRequest(url, httpMethod, headerParams, payload);
        enqueueDecoded(client, request, responseClass, serviceListener);
    }

    private <Q> Request buildJsonRequest(String url, HttpMethod httpMethod, Map<String, String> headerParams, Q payload) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .headers(Headers.of(headerParams));
        // A GET carries no body, so any payload passed with GET is ignored; every other method
        // gets a JsonRequestBody wrapping the payload, whether it is null or not.
        if (httpMethod != HttpMethod.GET) {
            requestBuilder.method(toMethodName(httpMethod), new JsonRequestBody<>(JSON_MEDIA_TYPE, payload, this.json));
        }
        return requestBuilder.build();
    }

    private RequestBody buildFormBody(Map<String, String> bodyParams) {
        // A null map is rejected rather than sent as an empty form, so calling send with POST and
        // no params throws before any request is made.
        if (bodyParams == null) throw new IllegalArgumentException("Expected map with body names and values");
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("Body params cannot be null");
            }

            // Keys and values are trimmed before checking: for example, key " amount " is sent as
            // amount, and a key of only spaces becomes empty and is rejected.
            String key = entry.getKey().trim();
            String value = entry.getValue().trim();

            // indexOf(0) searches for the NUL character, so a key or value containing it is
            // rejected, as is an empty key; empty values are allowed.
            if (key.length() == 0 || key.indexOf(0) != -1 || value.indexOf(0) != -1) {
                throw new IllegalArgumentException("Unexpected body param: " + key + ": " + value);
            }

            formBodyBuilder.add(key, value);
        }

        return formBodyBuilder.build();
    }

    private String toMethodName(HttpMethod httpMethod) {
        // Each of the five HttpMethod constants maps to its own name; the GET default is reached
        // only if a constant is added to the enum without a case here.
        switch (httpMethod) {
            case GET:
            case POST:
            case PUT:
            case DELETE:
            case PATCH:
                return httpMethod.name();
            default:
                return "GET";
        }
    }

    /**
     * Checks the exception type in order. Handshake and certificate errors become a pinning
     * failure, and socket timeouts become a server timeout. Everything else becomes server
     * unavailable, with the exception attached through add. The log line includes the full stack
     * trace.
     */
    public static MposError toMposError(Exception e) {
        Log.w(TAG, "Request failed: " + e + " " + Arrays.toString(e.getStackTrace()));
        if (e instanceof SSLHandshakeException || e instanceof CertificateException) {
            return new DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED,
                    "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend. error=" + e);
        } else if (e instanceof SocketTimeoutException) {
            return new DefaultMposError(ErrorType.SERVER_TIMEOUT,
                    "Server timeout, error=" + e);

        } else {
            DefaultMposError unknownError = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE,
                    "Server unavailable, error=" + e);
            unknownError.add(e);
            return unknownError;
        }
    }

    public static MposError responseToMposError(Response response, Json json) {
        Log.w(TAG, "Request failed: " + response + " ");

        // Status text such as 401: Unauthorized, used in several messages below; despite its name
        // it has nothing to do with the client field.
        String client = response.code() + ": " + response.message();
        // The checks run in this order, so a 504 or 408 is a timeout even when its message also
        // mentions authentication challenges. Each early return closes the response because its
        // body is never read.
        if (response.code() == 504 || response.code() == 408) {
            response.close();
            return new DefaultMposError(ErrorType.SERVER_TIMEOUT,
                    "Service timeout, error=" + client);
        }
        // Matched on the status message text alone, whatever the code; the message is checked for
        // null before contains is called.
        if (response.message() != null && response.message().contains("authentication challenges")) {
            response.close();
            return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED,
                    "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + client);
        }

        if (response.code() == 401) {
            response.close();
            return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED,
                    "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + client);

        }

        if (response.code() == 503) {
            response.close();
            return new DefaultMposError(ErrorType.SERVER_UNAVAILABLE,
                    "Service unavailable, error= " + client);
        }

        if (response.code() == 413) {
            response.close();
            return new DefaultMposError(ErrorType.SERVER_PAYLOAD_EXCEEDED,
                    "Server payload exceeded the maximum size");
        }

        // Fallback for all other codes, for example a 400 or 500: the body is parsed as a
        // BackendErrorDTO and converted by DTOConversionHelper. If reading, parsing or conversion
        // fails, the result is SERVER_INVALID_RESPONSE carrying the raw body, which stays null if
        // reading itself failed.
        String body = null;
        try {
            body = response.body().string();
            BackendErrorDTO backendError = (BackendErrorDTO) json.decodeFromString(SerializersKt.serializer(BackendErrorDTO.class), body);
            return new DTOConversionHelper().createMposError(backendError);
        } catch (Exception e) {
            Log.w(TAG, "result of error mapping: " + e.getLocalizedMessage());
            return new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE,
                    "Invalid response from server=" + body);
        }

    }
}
