package com.pelvinex.auth

import io.mpos.backend.api.MerchantCredentials
import io.mpos.logger.logError
import io.mpos.network.jwt.JwtToken
import io.mpos.network.jwt.JwtTokenRepository
import io.mpos.provider.ProviderMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Holds the merchant credentials the SDK signs in with, and gives the backend calls what they
 * need: the current merchant's JWT and an HTTP client that sends it. The sign-in itself is the
 * [JwtTokenRepository]'s: it posts the credentials to the login endpoint of the environment's
 * backend, keeps the token per merchant and fetches a new one shortly before it runs out.
 */
class AuthJwtBoundary internal constructor(
    private val tokenRepository: JwtTokenRepository,
    private val httpClient: OkHttpClient,
) {

    @Volatile
    private var credentials: MerchantCredentials? = null

    /**
     * The merchant of the last [setCredentials]. Throws IllegalStateException before the first.
     */
    val currentMerchantId: String
        get() = checkNotNull(credentials) { "No merchant credentials set" }.merchantId

    /**
     * [environment] is the name of a [ProviderMode]; the sign-in goes to that mode's backend.
     */
    fun setCredentials(merchantId: String, merchantSecret: String, environment: String) {
        credentials = MerchantCredentials(merchantId, merchantSecret, ProviderMode.valueOf(environment))
    }

    /**
     * The client given at creation, adding the current merchant's JWT as a Bearer Authorization
     * header to every request. Without credentials, or when the sign-in fails, the request goes
     * out as it is and the backend answers it as unauthenticated.
     */
    val authenticatedOkHttpClient: OkHttpClient by lazy {
        httpClient.newBuilder()
            .addInterceptor { chain ->
                val request = chain.request()
                val token = credentials?.let { current ->
                    try {
                        obtainToken(current)
                    } catch (e: Exception) {
                        logError(TAG, "Sign-in for ${current.merchantId} failed: ${e.message}", e)
                        null
                    }
                }
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header(AUTHORIZATION_HEADER, "Bearer ${token.token}").build()
                )
            }
            .build()
    }

    /**
     * Signs in with the current credentials if no token is held that stays valid long enough.
     */
    suspend fun jwtToken(): TokenResult = withContext(Dispatchers.IO) {
        try {
            TokenResult.Success(obtainToken(checkNotNull(credentials) { "No merchant credentials set" }).token)
        } catch (e: Exception) {
            TokenResult.Failure(e)
        }
    }

    /**
     * The login request goes through the client given at creation, not the authenticated one.
     * MOCK and UNKNOWN have no backend: getBaseUrl throws IllegalStateException for them.
     */
    private fun obtainToken(credentials: MerchantCredentials): JwtToken =
        tokenRepository.obtainJwtToken(
            merchantId = credentials.merchantId,
            secret = credentials.merchantSecret,
            baseUrl = credentials.providerMode.getBaseUrl(""),
        ) { request -> httpClient.newCall(request).execute() }

    private companion object {
        const val TAG = "AuthJwtBoundary"
        const val AUTHORIZATION_HEADER = "Authorization"
    }
}
