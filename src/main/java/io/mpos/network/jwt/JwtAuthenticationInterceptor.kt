/*
 * Turns requests whose Authorization header carries a merchantIdentifier and merchantSecretKey
 * into requests with a Bearer token, and passes every other request through unchanged.
 * Reader-style identifiers always get a token, and the request URL has the identifier swapped for
 * the token subject. For other identifiers a per-merchant feature toggle decides whether the token
 * replaces the header or the original request goes out as is. Both paths send the response through
 * proceedWithFallbackToJwtWhen401, which retries once with a newly created token on a 401. A
 * JwtAuthenticationInterceptorException becomes either the response it carries or a synthetic 400.
 */
package io.mpos.network.jwt

import io.mpos.core.common.obfuscated.baseUrlAndPort
import io.mpos.core.common.obfuscated.toProviderMode
import io.mpos.errors.ErrorType
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.provider.ProviderMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

@Singleton
class JwtAuthenticationInterceptor internal constructor(
    private val jwtTokenRepository: JwtTokenRepository,
    private val ftmProvider: FeatureToggleManagerProvider,
    private val providerModeResolver: (HttpUrl) -> ProviderMode,
    private val baseUrlWithPortResolver: (HttpUrl) -> String
) : Interceptor {

    /**
     * Injected constructor that plugs in the HttpUrl extension helpers as resolvers, while the
     * internal primary constructor lets other resolvers be passed in.
     */
    @Inject
    constructor(
        jwtTokenRepository: JwtTokenRepository,
        ftmProvider: FeatureToggleManagerProvider,
    ) : this(
        jwtTokenRepository,
        ftmProvider,
        HttpUrl::toProviderMode,
        HttpUrl::baseUrlAndPort,
    )

    private val tag: String = "JwtAuthenticationInterceptor"

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()

        if (!originalRequest.containsBasicAuthHeader()) {
            return chain.proceed(originalRequest)
        }

        try {
            // The identifier is the text between "merchantIdentifier=" and the next comma, and the
            // secret is everything after "merchantSecretKey=". For example,
            // "merchantIdentifier=abc,merchantSecretKey=xyz" gives ("abc", "xyz").
            val (merchantId, merchantSecret) = getMerchantIdAndSecret(originalRequest)
            val providerMode = providerModeResolver(originalRequest.url)
            val baseUrlWithPort = baseUrlWithPortResolver(originalRequest.url)

            // Reader credentials skip the feature toggle lookup entirely.
            if (merchantId.isReaderMerchantCredential()) {
                return proceedWithReaderMerchantCredential(merchantId, merchantSecret, originalRequest, chain, baseUrlWithPort)
            }

            // UNKNOWN comes from an empty feature set and is handled exactly like ON.
            val jwtTokenState = when (ftmProvider.getJwtToggleState(merchantId, providerMode)) {
                JwtTokenState.ON, JwtTokenState.UNKNOWN -> {
                    // The lambda lets the repository send its own token requests through this same
                    // chain.
                    val jwtToken: JwtToken = jwtTokenRepository.obtainJwtToken(
                        merchantId = merchantId,
                        secret = merchantSecret,
                        baseUrl = baseUrlWithPort
                    ) {
                        chain.proceed(it)
                    }

                    proceedWithFallbackToJwtWhen401(
                        chain.proceed(
                            originalRequest.replaceAuthorizationWithJwtTokenHeader(jwtToken)
                        ),
                        chain,
                        merchantId,
                        merchantSecret,
                        baseUrlWithPort,
                        originalRequest
                    )
                }

                // With the toggle off the Basic header is sent unchanged, yet a 401 still leads to
                // a retry with a token.
                JwtTokenState.OFF -> {
                    proceedWithFallbackToJwtWhen401(
                        chain.proceed(originalRequest),
                        chain,
                        merchantId,
                        merchantSecret,
                        baseUrlWithPort,
                        originalRequest
                    )
                }
            }

            return jwtTokenState
        } catch (e: JwtAuthenticationInterceptorException) {
            val message = "Exception thrown: ${e.message} Interceptor will fallback to BadRequest."

            // If the exception carries no response, a 400 is built whose body is the error name
            // and whose message is the error name followed by the exception message.
            return e.response ?: Response.Builder()
                .request(originalRequest)
                .protocol(Protocol.HTTP_1_1)
                .code(400) // Requires a resource response code since is mandatory
                .body(
                    e.error.name.toResponseBody()
                ).message("${e.error.name} ${e.message}")
                .build()
        }
    }

    private fun proceedWithReaderMerchantCredential(
        merchantId: String,
        merchantSecret: String,
        originalRequest: Request,
        chain: Interceptor.Chain,
        baseUrlWithPort: String
    ): Response {

        val jwtToken = jwtTokenRepository.obtainJwtToken(
            merchantId = merchantId,
            secret = merchantSecret,
            baseUrl = baseUrlWithPort
        ) {
            chain.proceed(it)
        }

        // The subject replaces every occurrence of the merchant identifier in the URL string, not
        // just a single path segment.
        val merchantUsername = jwtToken.subject

        return proceedWithFallbackToJwtWhen401(
            chain.proceed(
                originalRequest.replaceAuthorizationWithJwtTokenHeader(
                    jwtToken,
                    originalRequest.url.toString().replace(oldValue = merchantId, newValue = merchantUsername)
                )
            ),
            chain,
            merchantId,
            merchantSecret,
            baseUrlWithPort,
            originalRequest
        )
    }

    private fun proceedWithFallbackToJwtWhen401(
        incomingResponse: Response,
        chain: Interceptor.Chain,
        merchantId: String,
        merchantSecret: String,
        baseUrl: String,
        originalRequest: Request
    ): Response {
        var response = incomingResponse
        // Only a 401 triggers the retry, and it happens once: the second response is returned
        // whatever its code.
        if (401 == response.code) {

            // Release the 401 response before sending the retry
            response.close()

            val newJwtToken = jwtTokenRepository.createJwtToken(
                merchantId = merchantId,
                secret = merchantSecret,
                baseUrl = baseUrl
            ) {
                chain.proceed(it)
            }

            // The retry is rebuilt from originalRequest, so the Basic header is replaced again
            // and, for reader credentials, the URL is rewritten with the new token's subject.
            response = chain.proceed(
                originalRequest.replaceAuthorizationWithJwtTokenHeader(
                    newJwtToken,
                    if (merchantId.isReaderMerchantCredential()) {
                        originalRequest.url.toString().replace(oldValue = merchantId, newValue = newJwtToken.subject)
                    } else {
                        null
                    }
                )
            )
        }
        return response
    }

    private fun getMerchantIdAndSecret(request: Request): Pair<String, String> {
        // intercept already checked for this header, so in that flow the throw is not reached.
        // Elsewhere it would surface as SERVER_AUTHENTICATION_FAILED.
        return if (request.containsBasicAuthHeader()) {
            val headerValue = request.headers.authorizationHeaderValue()
            val merchantId = headerValue.substringAfter("merchantIdentifier=").substringBefore(",")
            val merchantSecretKey = headerValue.substringAfter("merchantSecretKey=")
            merchantId to merchantSecretKey
        } else {
            throw JwtAuthenticationInterceptorException(
                ErrorType.SERVER_AUTHENTICATION_FAILED,
                "AUTHORIZATION header value doesn't match the expected format 'merchantIdentifier=[merchantIdentifierValue],merchantSecretKey=[merchantSecretValue]"
            )
        }
    }

    /**
     * Needs non-empty text before an '@' and on both sides of a later ':' anywhere in the string.
     * For example, "a@b:c" matches and "abc" does not.
     */
    private fun String.isReaderMerchantCredential() = READER_MERCHANT_CREDENTIAL_REGEX.containsMatchIn(this)

    /**
     * runBlocking holds the calling OkHttp thread until the toggle provider returns.
     */
    private fun FeatureToggleManagerProvider.getJwtToggleState(
        merchantIdentifier: String,
        providerMode: ProviderMode
    ) = runBlocking {
        this@getJwtToggleState.provide(merchantIdentifier, providerMode).run {
            when {
                features().isEmpty() -> JwtTokenState.UNKNOWN
                isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_JWT_AUTHENTICATION_TOGGLE) -> JwtTokenState.ON
                else -> JwtTokenState.OFF
            }
        }
    }

    /**
     * Copies the method, body and all headers, then swaps Authorization for "Bearer <token>". The
     * URL stays the same unless newUrl is given.
     */
    private fun Request.replaceAuthorizationWithJwtTokenHeader(
        jwtToken: JwtToken,
        newUrl: String? = null
    ) = Request.Builder()
        .url(newUrl ?: url.toString())
        .method(method, body)
        .headers(headers)
        .removeHeader(AUTHORIZATION_HEADER)
        .addHeader(AUTHORIZATION_HEADER, "Bearer ${jwtToken.token}")
        .build()

    /**
     * A missing header becomes the literal string "null", since the nullable value is converted
     * with toString.
     */
    private fun Headers.authorizationHeaderValue() = this[AUTHORIZATION_HEADER].toString()

    /**
     * An absent header is matched as an empty string, so it never counts as Basic credentials.
     */
    private fun Request.containsBasicAuthHeader() =
        SYDATRA_BASIC_AUTHORIZATION_HEADER_VALUE_REGEX.containsMatchIn(headers[AUTHORIZATION_HEADER] ?: "")

    private enum class JwtTokenState {ON, OFF, UNKNOWN }

    companion object {
        private const val AUTHORIZATION_HEADER = "Authorization"
        /**
         * Matched with containsMatchIn, so the pattern may appear anywhere in the header value.
         */
        private val SYDATRA_BASIC_AUTHORIZATION_HEADER_VALUE_REGEX = "merchantIdentifier=(.*?),merchantSecretKey=".toRegex()
        private val READER_MERCHANT_CREDENTIAL_REGEX = "(.+)@(.+):(.+)".toRegex()
    }
}
