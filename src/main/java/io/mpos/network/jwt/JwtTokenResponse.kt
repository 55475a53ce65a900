/*
 * Serializable response body that carries a single token string.
 */
package io.mpos.network.jwt

import kotlinx.serialization.Serializable

@Serializable
internal data class JwtTokenResponse(val token: String)
