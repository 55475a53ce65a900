package io.mpos.network.jwt

import okhttp3.Request
import okhttp3.Response

/**
 * A storage interface for managing JWT tokens associated with merchantIds.
 */
interface JwtTokenRepository {
    /**
     * Checks if a JWT token exists for the given merchant.
     *
     * @param merchantId The merchant ID to check for a token.
     * @return True if a token is stored for the given merchant, false otherwise.
     */
    fun hasToken(merchantId: String): Boolean

    /**
     * Retrieves the JWT token stored for the given merchant, if available and not expired.
     * Note: Though this is convinient to have, should only use only when by obtainJwtToken.
     *
     * @param merchantId The merchant ID.
     * @return The JWT token for the merchant, or null if not found or expired.
     */
    fun getToken(merchantId: String): JwtToken?

    /**
     * Retrieves or creates a JWT token for the given merchant based on the provided parameters.
     * This function first checks if a valid token exists for the merchant, and if not, or if the
     * token is about to expire within the minimum expiration time, it generates a new JWT token
     * by making a network request to obtain an authentication token using the provided secret key.
     *
     * @param merchantId The merchant ID.
     * @param secret The secret key used to obtain a new JWT token if needed.
     * @param baseUrl The base URL of the API endpoint from which to obtain the token.
     * @param minimumExpirationTimeInSeconds The minimum required expiration time for an existing
     * token before a new one is fetched. Default value is 60 seconds.
     * @param executeRequest A function to execute the HTTP request to obtain a new token. This
     * function should accept an OkHttp3 Request object and return an okhttp3.Response object.
     * @return The JwtToken for the merchant, either existing or newly obtained.
     */
    fun obtainJwtToken(
        merchantId: String,
        secret: String,
        baseUrl: String,
        minimumExpirationTimeInSeconds: Int = 60,
        executeRequest: (request: Request) -> Response
    ): JwtToken

    /**
     * Creates a new JWT token for the given merchant by making a network request to obtain
     * an authentication token using the provided secret key. This function is typically used
     * internally by obtainJwtToken when a new token is required.
     *
     * @param merchantId The merchant ID.
     * @param secret The secret key used to obtain the new JWT token.
     * @param baseUrl The base URL of the API endpoint from which to obtain the token.
     * @param executeRequest A function to execute the HTTP request to obtain a new token.
     * @return The newly obtained JwtToken for the merchant.
     */
    fun createJwtToken(
        merchantId: String,
        secret: String,
        baseUrl: String,
        executeRequest: (request: Request) -> Response
    ): JwtToken
}
