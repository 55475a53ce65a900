/*
 * Checks that a string has three JWT segments, decodes the middle one from Base64 into JSON
 * claims, and builds a JwtToken from the subject and lifetime.
 */
package io.mpos.network.jwt

import com.pelvinex.utils.Base64

import io.mpos.errors.ErrorType

import java.nio.charset.Charset

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The anchored pattern requires three dot-separated runs of URL-safe Base64 characters, with no
 * padding characters allowed.
 */
private val jwtTokenRegex =
    "^[a-zA-Z0-9\\-_]+\\.[a-zA-Z0-9\\-_]+\\.[a-zA-Z0-9\\-_]+\$".toRegex()

/**
 * Claims beyond exp, iat and sub are skipped rather than failing decoding.
 */
private val mapper = Json { ignoreUnknownKeys = true }

internal fun parseToken(tokenInBase64: String): JwtToken {
    if (jwtTokenRegex.containsMatchIn(tokenInBase64)) {
        // Index 1 is the payload segment, and the header and signature are not checked.
        val base64Payload: String = tokenInBase64.split(".")[1]

        // 8 selects the URL-safe Base64 alphabet used by JWT segments
        @Suppress("DEPRECATION")
        val tokenPayload = mapper.decodeFromString<JwtTokenPayload>(
            Base64.decode(base64Payload, 8).toString(
                Charset.defaultCharset()
            )
        )

        // The lifetime is exp minus iat, so iat 1000 and exp 4600 give 3600, and a missing exp
        // gives 0.
        return JwtToken(
            tokenInBase64,
            tokenPayload.sub,
            if (tokenPayload.exp != null) (tokenPayload.exp - tokenPayload.iat) else 0
        )
    } else {
        throw JwtAuthenticationInterceptorException(
            ErrorType.SERVER_INVALID_RESPONSE,
            "Invalid JWT token string => $tokenInBase64",
        )
    }
}
