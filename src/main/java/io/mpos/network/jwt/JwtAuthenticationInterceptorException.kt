/*
 * Exception that carries an error type and, optionally, a response for the interceptor to return.
 */
package io.mpos.network.jwt

import io.mpos.errors.ErrorType
import okhttp3.Response

internal class JwtAuthenticationInterceptorException(
    val error: ErrorType,
    override val message: String,
    val response: Response? = null
) : Exception(message)
