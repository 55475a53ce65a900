package io.sydatra.payserver.server.service.sdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SdkProviderRepositoryImpl implements SdkProviderRepository {

    /**
     * The default provider is stored in the device map under this fixed key, so a device identifier
     * equal to this string would overwrite it.
     */
    private static final String DEFAULT_KEY = "ee956e31-6e75-42a8-8c46-42806dc428dc";

    private Map<String, SdkProvider> sdkProviderMap = new HashMap<>();

    public SdkProviderRepositoryImpl() {}

    @Override
    public Collection<SdkProvider> getAll() {
        // Live view of the map's values, including providers that are not yet initialised.
        return sdkProviderMap.values();
    }

    @Override
    public Optional<SdkProvider> getInitializedForDevice(String deviceIdentifier) {
        // Empty when nothing is registered for the identifier or when the stored provider is not
        // initialised.
        return Optional.ofNullable(sdkProviderMap.get(deviceIdentifier)).filter(SdkProvider::isInitialized);
    }

    @Override
    public Optional<SdkProvider> getInitializedDefault() {
        return Optional.ofNullable(sdkProviderMap.get(DEFAULT_KEY)).filter(SdkProvider::isInitialized);
    }

    @Override
    public void add(String deviceIdentifier, SdkProvider sdkProvider) {
        // Adding again for the same device identifier replaces the earlier provider.
        this.sdkProviderMap.put(deviceIdentifier, sdkProvider);
    }

    @Override
    public void addDefault(SdkProvider sdkProvider) {
        this.sdkProviderMap.put(DEFAULT_KEY, sdkProvider);
    }

}
