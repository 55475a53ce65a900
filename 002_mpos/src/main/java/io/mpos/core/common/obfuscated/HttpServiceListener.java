package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * Listener that a {@link BackendService} informs about the success or failure of a request.
 */
public interface HttpServiceListener<T> {
    /**
     * The reporting service is passed along, so one listener can tell apart calls from different
     * services.
     */
    void onHTTPServiceSuccess(BackendService service, T responseDTO);
    void onHTTPServiceFailure(BackendService service, MposError error);
}
