/*
 * Talks to the backend over HTTP for feature-toggle sync and metrics upload, using a
 * BackendServiceContext taken from the provider for each request. Both public calls build the
 * shared headers, then go through sendRequest, which rejects MOCK mode, prepends the provider
 * mode's base URL and adapts the listener to plain callbacks. syncFeatureToggles stays
 * callback-based, while postMetrics suspends until the listener fires and turns failures into
 * BackendException.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.core.common.obfuscated.BackendServiceContext.HttpMethod
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import io.mpos.utils.getBaseUrl
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SydatraBackendApi @Inject constructor(
    private val serviceProvider: Provider<BackendServiceContext>,
    private val deviceInformation: DeviceInformation
) : SdkBackendApi {

    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        // Relative path; buildUrl prefixes the mode's base URL and runs format with urlParams, so
        // with no params the path is used unchanged.
        val url = "v1/sdk-configuration/feature-toggles"
        val headers = buildHeaders(credentials.providerMode)
        val urlParams = emptyList<String>()
        // The wrapped error lambda logs the MposError it receives, then calls the caller's
        // parameterless error, so error details do not reach the caller.
        sendRequest(
            url = url,
            clazz = SdkStartupResponseWrapper::class.java,
            params = urlParams,
            credentials = credentials,
            headers = headers,
            error = { logError("SydatraBackendApi", "Error response for url: $url $it"); error() },
            callback = callback
        )
    }

    @Throws(BackendException::class)
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
        val url = "v2.1/metrics"
        val headers = buildHeaders(credentials.providerMode)
        val params = emptyList<String>()
        // Suspends until a listener callback resumes the continuation; the parsed response is
        // discarded, and a failure resumes with BackendException whose cause and errorType are
        // null when the MposError is null.
        suspendCoroutine<BackendMetricsDTO> { continuation ->
            sendRequest(
                method = HttpMethod.POST,
                clazz = BackendMetricsDTO::class.java,
                url = url,
                credentials = credentials,
                headers = headers,
                params = params,
                body = metrics,
                callback = { continuation.resume(it) },
                error = {
                    logError("IHTTPServiceWrapper", "Error response for url: ${buildUrl(url, credentials, params)} $it")
                    continuation.resumeWithException(
                        BackendException(
                            cause = it?.exception,
                            errorType = it?.errorType
                        )
                    )
                }
            )
        }
    }

    /**
     * error() throws IllegalStateException, so a MOCK request fails before any service is
     * obtained; UNKNOWN passes this check.
     */
    private fun checkNotMock(url: String, providerMode: ProviderMode) {
        if (providerMode == ProviderMode.MOCK) {
            error("Could not send request to '$url' endpoint since MOCK is not supported")
        }
    }

    private fun <T> sendRequest(
        method: HttpMethod = HttpMethod.GET,
        url: String,
        clazz: Class<T>,
        credentials: MerchantCredentials,
        params: List<String>,
        body: Any? = null,
        headers: Map<String, String>,
        error: (MposError?) -> Unit,
        callback: (T) -> Unit
    ) {
        checkNotMock(url, credentials.providerMode)
        val finalUrl = buildUrl(url, credentials, params)
        // The context is taken from the provider on every request rather than held, so the
        // provider binding decides which implementation answers.
        serviceProvider.get().sendTypedRequest(
            method = method,
            url = finalUrl,
            clazz = clazz,
            body = body,
            headers = headers,
            listener = object : HttpServiceListener<T> {
                override fun onHTTPServiceSuccess(service: BackendService?, response: T) {
                    callback(response)
                }

                override fun onHTTPServiceFailure(service: BackendService?, mposError: MposError?) {
                    error(mposError)
                }
            }

        )
    }

    /**
     * Example: base URL B and path "v2.1/metrics" with no params yield B + "v2.1/metrics"; a path
     * containing format specifiers would consume params in order.
     */
    private fun buildUrl(url: String, credentials: MerchantCredentials, params: List<Any>): String {
        return credentials.providerMode.getBaseUrl() + url.format(*params.toTypedArray())
    }

    /**
     * User-Agent combines SDK version, device identifier, provider mode, operating system and the
     * device information version; X-Sdk-Build carries the SDK build.
     */
    private fun buildHeaders(providerMode: ProviderMode): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "User-Agent" to "sydatra.mpos.android/${deviceInformation.sdkInformation.version} (client: ${deviceInformation.deviceIdentifier}, mode: ${providerMode}, os: ${deviceInformation.operatingSystem}, version: ${deviceInformation.version})",
            "X-Sdk-Build" to deviceInformation.sdkInformation.build
        )
    }
}
