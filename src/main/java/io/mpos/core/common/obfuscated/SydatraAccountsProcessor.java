/*
 * Performs the account operations, login and password reset, by building a fresh HTTP service for
 * each call and translating that service's callbacks into calls on the caller's listener. The
 * constructor first passes the injected assets loader to the static AssetsHandler.init. It then
 * stores the device information, provider mode and service wrapper, which every request hands to
 * its service. Results arrive only through the listeners, since neither method returns a value.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.errors.MposError;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.processors.AbstractAccountProcessor;
import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccountServicesResponseDTO;

public class SydatraAccountsProcessor implements AbstractAccountProcessor {

    private final String processorName = "SydatraAccountsProcessor";

    private DeviceInformation deviceInformation;
    private ProviderMode providerMode;

    private final ServiceWrapper httpExecutor;

    @AssistedInject
    public SydatraAccountsProcessor(
            DeviceInformation deviceInformation,
            AssetsLoader assetsLoader,
            ServiceWrapper httpExecutor,
            @Assisted ProviderMode providerMode) {
        AssetsHandler.init(assetsLoader);

        this.deviceInformation = deviceInformation;
        this.providerMode = providerMode;
        this.httpExecutor = httpExecutor;
    }

    @Override
    public void login(String applicationIdentifier, String username, String password, final AccountProcessorLoginListener loginListener) {

        // A new AuthenticationService is created for each login, so the credentials are passed
        // straight to it and are not kept on the processor.
        AuthenticationService service = new AuthenticationService(deviceInformation, httpExecutor,
                applicationIdentifier, username, password, providerMode);
        service.authenticate(new HttpServiceListener() {

            // Pulls the merchant identifier and secret key out of the response's data object and
            // hands both to the login listener as the login result.
            private void onSuccess(BackendAccountServicesResponseDTO dataDto) {
                String merchantIdentifier = dataDto.getData().getMerchantIdentifier();
                String secretKey = dataDto.getData().getMerchantSecretKey();
                loginListener.success(merchantIdentifier, secretKey);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                loginListener.failure(error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The untyped response is cast to the account response DTO, so a response of any
                // other type raises ClassCastException here instead of reaching the listener.
                onSuccess((BackendAccountServicesResponseDTO) response);
            }
        });

    }

    @Override
    public void requestPasswordReset(String applicationIdentifier, String username,
            final AccountProcessorPasswordResetRequestListener listener) {
        // The reset request is built the same way as login, per call, with the processor's stored
        // provider mode.
        PasswordResetService service = new PasswordResetService(deviceInformation, httpExecutor, applicationIdentifier, username, this.providerMode);
        service.execute(new HttpServiceListener() {

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The reset response body is ignored, because success carries no data to the
                // listener.
                listener.success();
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                listener.failure(error);
            }
        });
    }
}
