/*
 * Holds per-session state: each SessionData creates its own SdkProviderRepositoryImpl once, and
 * the getter always returns that same instance.
 */
package io.sydatra.payserver.server.session;

import io.sydatra.payserver.server.service.sdk.SdkProviderRepository;
import io.sydatra.payserver.server.service.sdk.SdkProviderRepositoryImpl;

public class SessionData {

    private SdkProviderRepository sdkProviderRepository = new SdkProviderRepositoryImpl();

    public SdkProviderRepository getSdkProviderRepository() {
        return sdkProviderRepository;
    }

}
