/*
 * Gets JWT tokens per merchant from a login endpoint and caches them in memory, keyed by merchant
 * id. obtainJwtToken returns the cached token while it stays valid beyond the requested number of
 * seconds. Otherwise it falls through to createJwtToken, which posts id and secret as JSON to
 * baseUrl/login through the caller's executeRequest. That call retries on selected status codes,
 * then parses the token and stores it. The network client is supplied per call, so this class only
 * builds requests and reads responses.
 */
package io.mpos.network.jwt

import io.mpos.core.common.obfuscated.toProviderMode
import io.mpos.errors.ErrorType
import io.mpos.logger.logDebug
import io.mpos.network.UserAgent
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultJwtTokenRepository @Inject constructor(
    private val deviceInformation: DeviceInformation,
) : JwtTokenRepository {

    /**
     * Counts the total number of login calls, including the first, not the extra retries.
     */
    private val maxLoginRetryAttempts = 3

    /**
     * Ranges of HTTP status codes that trigger another login call: 404 alone and every 5xx code.
     */
    private val retryCodes = setOf(
        404..404,
        500..599
    )

    private val tag = "JwtAuthenticationInterceptor"

    private val store = ConcurrentHashMap<String, JwtToken>()
    private val mapper = Json

    private fun addToken(merchantId: String, token: JwtToken) {
        store[merchantId] = token
    }

    override fun hasToken(merchantId: String) = store.containsKey(merchantId)

    override fun getToken(merchantId: String) = store[merchantId]

    override fun obtainJwtToken(
        merchantId: String,
        secret: String,
        baseUrl: String,
        minimumExpirationTimeInSeconds: Int,
        executeRequest: (Request) -> Response
    ): JwtToken {
        val jwt = store[merchantId]
        // A cached token is reused only when isValidMoreThan accepts the minimum; otherwise a
        // fresh login replaces it.
        if (jwt != null && jwt.isValidMoreThan(minimumExpirationTimeInSeconds)) {
            return jwt
        }
        return createJwtToken(
            merchantId,
            secret,
            baseUrl,
            executeRequest
        )
    }

    override fun createJwtToken(
        merchantId: String,
        secret: String,
        baseUrl: String,
        executeRequest: (Request) -> Response
    ): JwtToken {
        val jsonBody = mapOf("id" to merchantId, "secret" to secret)

        // The provider mode is used only for the User-Agent header.
        val mode = extractProviderMode(baseUrl)

        val requestBuilder = Request.Builder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "User-Agent",
                UserAgent.createUserAgentString(
                    deviceInformation.sdkInformation.version,
                    deviceInformation.deviceIdentifier,
                    mode.name,
                    deviceInformation.operatingSystem.name,
                    deviceInformation.version
                )
            )

        val requestBody = mapper.encodeToString(jsonBody)
            .toRequestBody("application/json".toMediaTypeOrNull())

        val request = requestBuilder
            .post(requestBody)
            .url("$baseUrl/login")
            .build()

        var response: Response
        var retry = false
        var loginCallAttempt = 0
        do {
            loginCallAttempt++
            response = executeRequest(request)

            logDebug(
                tag,
                "Call login endpoint attempt:$loginCallAttempt from $maxLoginRetryAttempts result is ${response.code}"
            )
            // Example: attempt 1 gets 503 and retries, and attempt 2 gets 404 and retries. Attempt
            // 3 then breaks whatever its code is, so even a 503 goes on to the success check. Each
            // response that is retried is closed first, and the last one is kept for reading.
            if (loginCallAttempt >= maxLoginRetryAttempts)
                break
            else
                retry = retryCodes.any { retryCode -> response.code in retryCode }
            if (retry) response.close()
        } while (retry)

        if (!response.isSuccessful) {
            // The failing response is attached to the exception rather than closed here.
            throw JwtAuthenticationInterceptorException(
                ErrorType.SERVER_INVALID_RESPONSE,
                "response from $baseUrl/login was unsuccessful. Response code is ${response.code}",
                response
            )
        }

        // A missing body becomes an empty string, which decodeFromString rejects with a
        // serialization exception.
        val bodyString = response.body?.string() ?: ""
        val jwtTokenResponse = mapper.decodeFromString<JwtTokenResponse>(bodyString)
        val jwtToken = parseToken(jwtTokenResponse.token)
        // Only a successfully parsed token is cached, replacing any earlier token for this
        // merchant.
        addToken(merchantId, jwtToken)
        return jwtToken
    }

    private fun extractProviderMode(baseUrl: String): ProviderMode {
        return try {
            // toHttpUrlOrNull gives null for malformed or non-HTTP URLs. The catch also maps an
            // IllegalStateException from the conversion to UNKNOWN.
            val url = baseUrl.toHttpUrlOrNull()
            return if (url != null) {
                url.toProviderMode()
            } else {
                ProviderMode.UNKNOWN
            }
        } catch (e: IllegalStateException) {
            ProviderMode.UNKNOWN
        }
    }
}
