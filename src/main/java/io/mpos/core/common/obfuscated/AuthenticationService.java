/*
 * Logs an app profile into the backend and gives the decoded account response to a caller.
 * authenticate posts the form parameters built in the constructor to the accounts/authenticate
 * endpoint. The service registers itself as its own HTTP listener, so the raw reply comes back
 * through onHTTPServiceSuccess and is decoded by parseResponse before it reaches the caller's
 * listener. Transport errors, a null body and decode problems each end in onHTTPServiceFailure on
 * that listener. authenticate must run before any reply arrives, because the caller's listener is
 * only set there.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.sydatra.services.response.BackendObjectMapperKt;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccountServicesResponseDTO;

import java.util.HashMap;

import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;

public class AuthenticationService extends ApiService implements HttpServiceListener {
    private final String serviceName = "LoginService";
    private HashMap<String, String> requestParameters = new HashMap<>();
    private HttpServiceListener<BackendAccountServicesResponseDTO> listener;

    public AuthenticationService(final DeviceInformation deviceInfo,
                                 final ServiceWrapper httpService,
                                 final String applicationIdentifier,
                                 final String profileIdentifier,
                                 final String profileSecret,
                                 final ProviderMode providerMode) {
        super(deviceInfo, providerMode, httpService);
        // Routing replies to this object lets parseResponse decode the body before the caller sees
        // it. The caller's own listener is kept separately in listener.
        this.httpServiceListener = this;
        this.endPoint = "accounts/authenticate";
        String deviceIdentifier = deviceInfo.getDeviceIdentifier();
        // A null device identifier is replaced by a fixed placeholder, so the parameter map never
        // holds null for it.
        if (deviceIdentifier == null) {
            deviceIdentifier = "not available";
        }
        requestParameters.put("applicationIdentifier", applicationIdentifier);
        requestParameters.put("profileIdentifier", profileIdentifier);
        requestParameters.put("profileSecret", profileSecret);
        requestParameters.put("deviceIdentifier", deviceIdentifier);
        // The token type is fixed, so every request made here sends the same value.
        requestParameters.put("tokenType", "APP");
    }

    /**
     * Stores the caller's listener and then posts the parameters. The same map, built once, is
     * sent on every call.
     */
    public void authenticate(HttpServiceListener listener) {
        this.listener = listener;
        post(createServiceUrl(), requestParameters);
    }

    @Override
    public String createServiceUrl() {
        return getBaseURL() + endPoint;
    }

    public void parseResponse(String response) {
        // A null body becomes an invalid-response error and is never passed to the decoder.
        if (response == null) {
            MposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "No response received!");
            listener.onHTTPServiceFailure(this, error);
            return;
        }
        BackendAccountServicesResponseDTO backendAccountServicesResponseDTO = null;

        try {
            Json backendObjectMapper = BackendObjectMapperKt.getBackendObjectMapper();
            String responseLog = "Response JSON: " + response;
            // Decodes with the shared backend Json instance and the DTO's serializer. Any
            // exception, such as one from malformed JSON, is reported as an invalid response that
            // carries the raw text and the cause.
            backendAccountServicesResponseDTO = (BackendAccountServicesResponseDTO) backendObjectMapper.decodeFromString(SerializersKt.serializer(BackendAccountServicesResponseDTO.class), response);
        } catch (Exception e) {
            MposError mposError = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Weird response:" + response + " Exception thrown " + e.getLocalizedMessage());
            ((DefaultMposError) mposError).add(e);
            listener.onHTTPServiceFailure(this, mposError);
            return;
        }

        // A separate guard for a decoder result of null that arrives without an exception.
        if (backendAccountServicesResponseDTO == null) {
            MposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Could not parse server response:" + response);
            listener.onHTTPServiceFailure(this, error);
            return;
        }

        listener.onHTTPServiceSuccess(this, backendAccountServicesResponseDTO);
    }

    @Override
    public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
        listener.onHTTPServiceFailure(httpService, mposError);
    }

    @Override
    public void onHTTPServiceSuccess(HttpService httpService, Object body) {
        // The body is cast to String, so a body of any other type throws ClassCastException here
        // and never reaches the caller.
        String response = (String) body;
        parseResponse(response);
    }

}
