/*
 * Payload claims read from a token; null exp means no expiry.
 */
package io.mpos.network.jwt

import kotlinx.serialization.Serializable

@Serializable
internal data class JwtTokenPayload(val exp: Int?, val iat: Int, val sub: String)
