package io.sydatra.payserver.server.service.sdk;

import java.util.Collection;
import java.util.Optional;

/**
 * Keeps providers by device identifier plus one default, and the lookup methods filter on
 * isInitialized().
 */
public interface SdkProviderRepository {

    Collection<SdkProvider> getAll();

    Optional<SdkProvider> getInitializedForDevice(String deviceIdentifier);

    Optional<SdkProvider> getInitializedDefault();

    void add(String deviceIdentifier, SdkProvider sdkProvider);

    void addDefault(SdkProvider sdkProvider);
}
