/*
 * Serializable holder for two optional strings, data and ksn; both default to null, so either may
 * be missing when decoded.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BackendSredDataDTO(
    var data: String? = null,
    var ksn: String? = null
)
