/*
 * Checks a token string has three dot-separated segments, decodes the middle one as JSON and
 * builds a JwtToken with lifetime exp minus iat.
 */
package io.mpos.network.jwt

import com.pelvinex.utils.Base64

import io.mpos.errors.ErrorType

import java.nio.charset.Charset

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

fun parseToken(tokenInBase64: String): JwtToken {
    if (jwtTokenRegex.containsMatchIn(tokenInBase64)) {
        val payloadBase64 = tokenInBase64.split(".")[1]
        val decodedPayload = mapper.decodeFromString<JwtTokenPayload>(String(Base64.decode(payloadBase64, 8), Charset.defaultCharset()))
        val validFor = if (decodedPayload.exp != null) {
            // Example: iat 1000, exp 4600 gives a 3600-second lifetime.
            decodedPayload.exp.minus(decodedPayload.iat)
        } else {
            0
        }

        return JwtToken(tokenInBase64, decodedPayload.sub, validFor)
    } else {
        // Strings of any other shape fail as SERVER_INVALID_RESPONSE.
        throw JwtAuthenticationInterceptorException(
                ErrorType.SERVER_INVALID_RESPONSE,
                "Invalid JWT token string => $tokenInBase64"
        )
    }
}

private val jwtTokenRegex = Regex("^[a-zA-Z0-9\\-_]+\\.[a-zA-Z0-9\\-_]+\\.[a-zA-Z0-9\\-_]+$")
private val mapper = Json {
    // Payload claims beyond exp, iat and sub are skipped instead of failing decoding.
    ignoreUnknownKeys = true
}
