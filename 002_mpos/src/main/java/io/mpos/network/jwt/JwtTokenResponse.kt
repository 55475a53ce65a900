/*
 * Serializable holder for a single token string read from JSON.
 */
package io.mpos.network.jwt

import kotlinx.serialization.Serializable

@Serializable
internal data class JwtTokenResponse(
    val token: String
)
