package io.mpos.network.jwt

import kotlinx.serialization.Serializable

/**
 * A data class representing the payload of a decoded JSON Web Token(JWT).
 * This class includes the JWT's expiry time (exp),
 * the token's issuance time (iat)
 * and the token's subject (our merchantUUID)
 *
 * @property exp The optional expiry time of the token, represented as a Unix timestamp.
 * @property iat The issuance time of the token, represented as a Unix timestamp.
 * @property sub The string sub part of the decoded token, this should be the merchantUUID.
 */
@Serializable
internal data class JwtTokenPayload(
    val exp: Int?,
    val iat: Int,
    val sub: String
)
