/*
 * Backend service context that fails every request without touching the network, reporting a
 * server pinning error to the listener. It is built around an SSL exception, which is attached to
 * each reported error so callers can inspect the underlying cause. All three request methods route
 * to the same failure helper, so URLs, headers, params, bodies and target files are ignored.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.BackendServiceContext.HttpMethod
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.errors.DefaultMposError
import java.io.File

class PinningFailureHttpServiceWrapper(private val sslException: Exception) : BackendServiceContext {

    override fun sendRequest(method: HttpMethod, url: String, listener: HttpServiceListener<String>, headers: Map<String, String>, params: Map<String, String>) {
        failWithPinning(listener)
    }

    override fun downloadFile(url: String, listener: HttpServiceListener<String>, headers: Map<String, String>, file:File) {
        failWithPinning(listener)
    }

    override fun <T, B : Any> sendTypedRequest(method: HttpMethod, url: String, clazz: Class<T>, listener: HttpServiceListener<T>, headers: Map<String, String>, body: B?) {
        failWithPinning(listener)
    }

    /**
     * Failure is delivered synchronously before the request method returns, with a null service,
     * and success is never reported.
     */
    private fun <T> failWithPinning(listener: HttpServiceListener<T>) {
        listener.onHTTPServiceFailure(null, DefaultMposError(
            ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED,
            "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend."
        ).also{
            it.add(sslException)
        })

    }
}
