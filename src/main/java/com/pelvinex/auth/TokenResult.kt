package com.pelvinex.auth

/**
 * The outcome of [AuthJwtBoundary.jwtToken]: the signed token, or why none could be had.
 */
sealed class TokenResult {
    /**
     * [value] is the encoded JWT, as sent after "Bearer ".
     */
    data class Success(val value: String) : TokenResult()

    data class Failure(val cause: Throwable) : TokenResult()
}
