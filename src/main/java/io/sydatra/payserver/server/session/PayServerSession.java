/*
 * Contract for setting up and tearing down the SDK providers held in a given repository.
 */
package io.sydatra.payserver.server.session;

import io.sydatra.payserver.server.service.sdk.SdkProviderRepository;

public interface PayServerSession {

    void initialize(SdkProviderRepository sdkProviderRepository);

    void finalize(SdkProviderRepository sdkProviderRepository);

}
