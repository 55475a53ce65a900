/*
 * Sends the SDK's backend requests over HTTP through a ServiceWrapper fetched from an injected
 * provider on each call. Each public method fills a path template, prepends the base URL of the
 * credentials' provider mode, merges common and authorization headers (plus reader headers for
 * registration), and rejects MOCK mode before anything is sent. The feature-toggle call reports
 * back through plain callbacks. The other calls suspend with suspendCoroutine and give the service
 * a listener that resumes the coroutine with the parsed response. On failure those listeners log
 * and resume with a BackendException carrying the MposError's exception and error type.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.ExecuteTransactionResponseWrapper
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.RegisterTransactionResponseWrapper
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.backend.api.VoidTransactionResponseWrapper
import io.mpos.core.common.obfuscated.ServiceWrapper.HttpMethod
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no mutable state beyond its injected dependencies, so nothing is cached between requests
 * and the class itself imposes no call order.
 */
internal class HttpSdkBackendApi @Inject constructor(
        private val serviceWrapper: Provider<ServiceWrapper>,
        private val deviceInformation: DeviceInformation
) : SdkBackendApi {

    /**
     * Fetches feature toggles with a GET and no body. On success the parsed wrapper goes to
     * callback; on failure the URL and error are logged and error is called without any detail.
     */
    override fun syncFeatureToggles(credentials: MerchantCredentials,
                                    callback: (SdkStartupResponseWrapper) -> Unit,
                                    error: () -> Unit) {

        val url = "v1/sdk-configuration/feature-toggles"
        val commonHeaders = buildCommonHeaders(credentials.providerMode)
        val authHeaders = buildAuthHeaders(credentials)

        // The MOCK check runs after the headers are built but before a service is fetched, so a
        // MOCK caller gets a synchronous IllegalStateException here and in every other request,
        // never a failure callback or a BackendException.
        assertNotMock(url, credentials.providerMode)
        // The template has no placeholders, so the empty argument list leaves the path unchanged.
        serviceWrapper.get().sendJson(
                HttpMethod.GET,
                buildUrl(url, credentials, listOf()),
                SdkStartupResponseWrapper::class.java,
                HttpSdkBackendApi.FeatureTogglesCallback(callback, url, error),
                commonHeaders + authHeaders,
                null
        )
    }

    /**
     * Posts the metrics DTO as the JSON body and waits for the reply. The parsed BackendMetricsDTO
     * resumes the coroutine but is discarded, so the function returns Unit once the backend
     * answers, or throws BackendException on failure.
     */
    @Throws(BackendException::class)
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
        val url = "v2.1/metrics"
        val commonHeaders = buildCommonHeaders(credentials.providerMode)
        val authHeaders = buildAuthHeaders(credentials)

        assertNotMock(url, credentials.providerMode)
        val service = serviceWrapper.get()
        val fullUrl = buildUrl(url, credentials, listOf())
        suspendCoroutine<BackendMetricsDTO> { continuation ->
            service.sendJson(
                    HttpMethod.POST,
                    fullUrl,
                    BackendMetricsDTO::class.java,
                    HttpSdkBackendApi.PostMetricsCallback(continuation, "IHTTPServiceWrapper", fullUrl),
                    commonHeaders + authHeaders,
                    metrics
            )
        }
    }

    /**
     * Registers a transaction session for the merchant. This is the only request here that also
     * sends the reader headers built from readerInfo.
     */
    override suspend fun registerTransaction(credentials: MerchantCredentials, readerInfo: ReaderInfo, registerTransaction: RegisterTransactionRequest): RegisterTransactionResponseWrapper {
        val commonHeaders = buildCommonHeaders(credentials.providerMode)
        val authHeaders = buildAuthHeaders(credentials)
        val readerHeaders = buildReaderHeaders(readerInfo)

        val url = "v2/merchants/%s/transactionSessions"
        assertNotMock(url, credentials.providerMode)
        val service = serviceWrapper.get()
        // Example: merchantId "M1" turns the template into the mode's base URL followed by
        // "v2/merchants/M1/transactionSessions".
        val fullUrl = buildUrl(url, credentials, listOf(credentials.merchantId))
        // The coroutine stays suspended until the listener resumes it, and the response type is
        // inferred from the function's return type.
        return suspendCoroutine { continuation ->
            service.sendJson(
                    HttpMethod.POST,
                    fullUrl,
                    RegisterTransactionResponseWrapper::class.java,
                    HttpSdkBackendApi.RegisterTransactionCallback(continuation, "IHTTPServiceWrapper", fullUrl),
                    commonHeaders + authHeaders + readerHeaders,
                    registerTransaction
            )
        }
    }

    /**
     * Runs the payment for session transactionId. The id fills the first placeholder and the
     * receipt query string fills the second, after the '?', so the argument list must keep that
     * order.
     */
    override suspend fun executeTransaction(credentials: MerchantCredentials, transactionId: String, executeTransaction: ExecuteTransactionRequest): ExecuteTransactionResponseWrapper {
        val url = "v2/transactionSessions/%s/payment?%s"
        // Receipt options read the device's default locale at call time, so the receipt query can
        // differ between devices or after a locale change.
        val receiptOptions =
                ReceiptParameters(Locale.getDefault(), 3)
        val receiptQueryString = ReceiptOptionsBuilder().buildReceiptQuery(receiptOptions)

        val commonHeaders = buildCommonHeaders(credentials.providerMode)
        val authHeaders = buildAuthHeaders(credentials)

        assertNotMock(url, credentials.providerMode)
        val service = serviceWrapper.get()
        // Example: id "T1" and query q give the base URL followed by
        // "v2/transactionSessions/T1/payment?q".
        val fullUrl = buildUrl(url, credentials, listOf(transactionId, receiptQueryString))
        return suspendCoroutine { continuation ->
            service.sendJson(
                    HttpMethod.POST,
                    fullUrl,
                    ExecuteTransactionResponseWrapper::class.java,
                    HttpSdkBackendApi.ExecuteTransactionCallback(continuation, "IHTTPServiceWrapper", fullUrl),
                    commonHeaders + authHeaders,
                    executeTransaction
            )
        }
    }

    /**
     * Follows the same steps as executeTransaction but targets the finalize endpoint with its own
     * listener class. The reply is parsed into the same ExecuteTransactionResponseWrapper type.
     */
    override suspend fun finalizeTransaction(credentials: MerchantCredentials,
                                             transactionId: String,
                                             finalizeTransaction: FinalizeTransactionRequest): ExecuteTransactionResponseWrapper {

        val url = "v2/transactionSessions/%s/finalize?%s"
        val receiptOptions =
                ReceiptParameters(Locale.getDefault(), 3)
        val receiptQueryString = ReceiptOptionsBuilder().buildReceiptQuery(receiptOptions)

        val commonHeaders = buildCommonHeaders(credentials.providerMode)
        val authHeaders = buildAuthHeaders(credentials)

        assertNotMock(url, credentials.providerMode)
        val service = serviceWrapper.get()
        val fullUrl = buildUrl(url, credentials, listOf(transactionId, receiptQueryString))
        return suspendCoroutine { continuation ->
            service.sendJson(
                    HttpMethod.POST,
                    fullUrl,
                    ExecuteTransactionResponseWrapper::class.java,
                    HttpSdkBackendApi.FinalizeTransactionCallback(continuation, "IHTTPServiceWrapper", fullUrl),
                    commonHeaders + authHeaders,
                    finalizeTransaction
            )
        }
    }

    /**
     * Voids session transactionId, building the receipt query the same way as payment and
     * finalize, and parses the reply into VoidTransactionResponseWrapper.
     */
    override suspend fun voidTransaction(
            credentials: MerchantCredentials,
            transactionId: String,
            request: VoidTransactionRequest): VoidTransactionResponseWrapper {

        val url = "v2/transactionSessions/%s/void?%s"
        val receiptOptions =
                ReceiptParameters(Locale.getDefault(), 3)
        val receiptQueryString = ReceiptOptionsBuilder().buildReceiptQuery(receiptOptions)

        val commonHeaders = buildCommonHeaders(credentials.providerMode)
        val authHeaders = buildAuthHeaders(credentials)

        assertNotMock(url, credentials.providerMode)
        val service = serviceWrapper.get()
        val fullUrl = buildUrl(url, credentials, listOf(transactionId, receiptQueryString))
        return suspendCoroutine { continuation ->
            service.sendJson(
                    HttpMethod.POST,
                    fullUrl,
                    VoidTransactionResponseWrapper::class.java,
                    HttpSdkBackendApi.VoidTransactionCallback(continuation, "IHTTPServiceWrapper", fullUrl),
                    commonHeaders + authHeaders,
                    request
            )
        }
    }

    /**
     * The message names the path template with its placeholders, not the formatted URL. Every mode
     * other than MOCK passes through.
     */
    private fun assertNotMock(url: String, providerMode: ProviderMode) {
        if (providerMode == ProviderMode.MOCK) {
            throw IllegalStateException("Could not send request to '" + url + "' endpoint since MOCK is not supported")
        }
    }

    /**
     * Fills the placeholders in path with values using String.format and prepends the mode's base
     * URL. Each placeholder is %s, so a null value becomes the text "null". A missing value makes
     * format throw, and extra values are ignored.
     */
    private fun buildUrl(path: String, credentials: MerchantCredentials, values: List<Any?>): String {
        return credentials.providerMode.getBaseUrl() + path.format(*values.toTypedArray())
    }

    /**
     * Builds Accept, User-Agent and X-Sdk-Build from device information. The User-Agent has the
     * form "<prefix>/<sdk version> (client: <device id>, mode: <mode>, os: <os>, version:
     * <version>)", with the mode written by its toString.
     */
    private fun buildCommonHeaders(providerMode: ProviderMode): Map<String, String> {
        return mapOf(
                "Accept" to "application/json",
                "User-Agent" to "examplepay.mpos.android/" + deviceInformation.sdkInformation.version + " (client: " + deviceInformation.deviceIdentifier + ", mode: " + providerMode + ", os: " + deviceInformation.operatingSystem + ", version: " + deviceInformation.version + ")",
                "X-Sdk-Build" to deviceInformation.sdkInformation.build
        )
    }

    /**
     * Sends the merchant id and secret from credentials in a single Authorization value, joined as
     * merchantIdentifier=<id>,merchantSecretKey=<secret>. Its key does not clash with the common
     * or reader header keys, so merging with + keeps every header.
     */
    private fun buildAuthHeaders(credentials: MerchantCredentials): Map<String, String> {
        return mapOf(
                "Authorization" to "sydatra-merchantIdentifier merchantIdentifier=" + credentials.merchantId + ",merchantSecretKey=" + credentials.merchantSecret
        )
    }

    /**
     * Reader-Agent packs four reader fields as name:value pairs, each followed by ';', for example
     * "model:M;softwareVersion:S;firmwareVersion:F;serialNumber:N;". The serial number is also
     * sent on its own in X-Accessory-Serial-Number.
     */
    private fun buildReaderHeaders(readerInfo: ReaderInfo): Map<String, String> {
        return mapOf(
                "Reader-Agent" to StringBuilder().append("model:").append(readerInfo.model).append(";").append("softwareVersion:").append(readerInfo.softwareVersion).append(";").append("firmwareVersion:").append(readerInfo.firmwareVersion).append(";").append("serialNumber:").append(readerInfo.serialNumber).append(";").toString(),
                "X-Accessory-Serial-Number" to readerInfo.serialNumber
        )
    }

    /**
     * Adapts the service listener interface to the two lambdas given to syncFeatureToggles. It
     * keeps the URL only so that failures can be logged with it.
     */
    private class FeatureTogglesCallback(
            private val callback: (swrapper: SdkStartupResponseWrapper) -> Unit,
            private val url: String,
            private val onError: () -> Unit) : HttpServiceListener<SdkStartupResponseWrapper> {

        override fun onHTTPServiceSuccess(httpService: HttpService?, response: SdkStartupResponseWrapper) {
            callback.invoke(response)
        }

        /**
         * The MposError is only logged; onError receives nothing, so callers cannot tell one
         * failure cause from another.
         */
        override fun onHTTPServiceFailure(httpService: HttpService?, error: MposError?) {
            logError("SydatraBackendApi", "Error response for url: " + url + " " + error)
            onError.invoke()
        }
    }

    // The following callbacks resume the waiting coroutine with the response,
    // or with a BackendException when the request fails.
    private class PostMetricsCallback<T>(
            private val continuation: Continuation<T>,
            private val tag: String,
            private val url: String) : HttpServiceListener<T> {

        /**
         * A continuation may be resumed only once, so a second call on the same listener, whether
         * success or failure, would throw IllegalStateException.
         */
        override fun onHTTPServiceSuccess(httpService: HttpService?, response: T) {
            continuation.resume(response)
        }

        override fun onHTTPServiceFailure(httpService: HttpService?, error: MposError?) {
            // The tag comes from the caller, and every caller in this class passes
            // "IHTTPServiceWrapper".
            logError(tag, "Error response for url: " + url + " " + error)
            // A null error yields a BackendException whose cause and errorType are both null, so
            // handlers must not rely on either being set.
            continuation.resumeWithException(BackendException(error?.exception, error?.errorType))
        }
    }

    /**
     * Handles success and failure the same way as PostMetricsCallback; only voidTransaction uses
     * it.
     */
    private class VoidTransactionCallback<T>(
            private val continuation: Continuation<T>,
            private val tag: String,
            private val url: String) : HttpServiceListener<T> {

        override fun onHTTPServiceSuccess(httpService: HttpService?, response: T) {
            continuation.resume(response)
        }

        override fun onHTTPServiceFailure(httpService: HttpService?, error: MposError?) {
            logError(tag, "Error response for url: " + url + " " + error)
            continuation.resumeWithException(BackendException(error?.exception, error?.errorType))
        }
    }

    /**
     * Handles success and failure the same way as PostMetricsCallback; only finalizeTransaction
     * uses it.
     */
    private class FinalizeTransactionCallback<T>(
            private val continuation: Continuation<T>,
            private val tag: String,
            private val url: String) : HttpServiceListener<T> {

        override fun onHTTPServiceSuccess(httpService: HttpService?, response: T) {
            continuation.resume(response)
        }

        override fun onHTTPServiceFailure(httpService: HttpService?, error: MposError?) {
            logError(tag, "Error response for url: " + url + " " + error)
            continuation.resumeWithException(BackendException(error?.exception, error?.errorType))
        }
    }

    /**
     * Handles success and failure the same way as PostMetricsCallback; only executeTransaction
     * uses it.
     */
    private class ExecuteTransactionCallback<T>(
            private val continuation: Continuation<T>,
            private val tag: String,
            private val url: String) : HttpServiceListener<T> {

        override fun onHTTPServiceSuccess(httpService: HttpService?, response: T) {
            continuation.resume(response)
        }

        override fun onHTTPServiceFailure(httpService: HttpService?, error: MposError?) {
            logError(tag, "Error response for url: " + url + " " + error)
            continuation.resumeWithException(BackendException(error?.exception, error?.errorType))
        }
    }

    /**
     * Handles success and failure the same way as PostMetricsCallback; only registerTransaction
     * uses it.
     */
    private class RegisterTransactionCallback<T>(
            private val continuation: Continuation<T>,
            private val tag: String,
            private val url: String) : HttpServiceListener<T> {

        override fun onHTTPServiceSuccess(httpService: HttpService?, response: T) {
            continuation.resume(response)
        }

        override fun onHTTPServiceFailure(httpService: HttpService?, error: MposError?) {
            logError(tag, "Error response for url: " + url + " " + error)
            continuation.resumeWithException(BackendException(error?.exception, error?.errorType))
        }
    }
}
