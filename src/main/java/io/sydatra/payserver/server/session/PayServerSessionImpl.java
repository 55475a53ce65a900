/*
 * Builds and tears down the SDK providers of a session. initialize registers one default provider,
 * then one provider for each device currently in the device repository; the factory makes each one
 * fresh, and device providers are keyed by device identifier. finalize hard-resets the providers
 * that report being initialized and marks every device connection as disconnected.
 */
package io.sydatra.payserver.server.session;

import io.sydatra.payserver.server.service.resource.DeviceRepository;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.SdkProviderFactory;
import io.sydatra.payserver.server.service.sdk.SdkProviderRepository;

import javax.inject.Inject;

public class PayServerSessionImpl implements PayServerSession {

    private DeviceRepository deviceRepository;

    private SdkProviderFactory sdkProviderFactory;

    @Inject
    public PayServerSessionImpl(DeviceRepository deviceRepository, SdkProviderFactory sdkProviderFactory) {
        this.deviceRepository = deviceRepository;
        this.sdkProviderFactory = sdkProviderFactory;
    }

    @Override
    public void initialize(SdkProviderRepository sdkProviderRepository) {
        // Devices added to the repository after this call get no provider from it.
        addDefault(sdkProviderRepository);
        addForAllDevices(sdkProviderRepository);
    }

    @Override
    public void finalize(SdkProviderRepository sdkProviderRepository) {
        // Uninitialized providers are skipped, so a provider that was never started is not reset.
        sdkProviderRepository.getAll().stream().filter(SdkProvider::isInitialized).forEach(SdkProvider::hardReset);

        deviceRepository.getAll().stream().forEach(device -> device.getDeviceConnection().setDisconnected());
    }

    private void addDefault(SdkProviderRepository sdkProviderRepository) {
        SdkProvider sdkProvider = sdkProviderFactory.create();
        sdkProviderRepository.addDefault(sdkProvider);
    }

    private void addForAllDevices(SdkProviderRepository sdkProviderRepository) {
        deviceRepository.getAll().forEach(device -> {
            SdkProvider sdkProvider = sdkProviderFactory.create();
            sdkProviderRepository.add(device.getInformation().getIdentifier(), sdkProvider);
        });
    }

}
