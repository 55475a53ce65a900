/*
 * Generic callback for one HTTP request, giving the issuing service with either the response or an
 * MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface HttpServiceListener<T> {

    void onHTTPServiceSuccess(HttpService httpService, T response);

    void onHTTPServiceFailure(HttpService httpService, MposError error);

}
