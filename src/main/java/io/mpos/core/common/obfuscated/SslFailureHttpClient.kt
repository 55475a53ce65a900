/*
 * Implements ServiceWrapper as a client that never sends anything: every send method immediately
 * reports failure to its listener. Each failure is a new DefaultMposError of type
 * SERVER_PINNING_WITH_REMOTE_FAILED carrying the exception given at construction.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.shared.errors.DefaultMposError

import java.io.File

class SslFailureHttpClient(private val sslException: Exception): ServiceWrapper {

    /**
     * Runs on the caller's thread before the send method returns, passing null as the first
     * argument of onHTTPServiceFailure.
     */
    private fun <T> reportSslFailure(listener: HttpServiceListener<T>) {
        val error = DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend.")
        error.add(sslException)
        listener.onHTTPServiceFailure(null, error)

    }

    override fun send(method: ServiceWrapper.HttpMethod, url: String, listener: HttpServiceListener<String>, headers: Map<String, String>, payload: Map<String, String>) {
        reportSslFailure(listener)
    }

    override fun sendMultipart(url: String, listener: HttpServiceListener<String>, headers: Map<String, String>, file: File) {
        reportSslFailure(listener)
    }

    /**
     * mappingClass and body are ignored; the listener is failed without any T ever being produced.
     */
    override fun <T, Q> sendJson(method: ServiceWrapper.HttpMethod, url: String, mappingClass: Class<T>, listener: HttpServiceListener<T>, headers: Map<String, String>, body: Q) {
        reportSslFailure(listener)
    }

}
