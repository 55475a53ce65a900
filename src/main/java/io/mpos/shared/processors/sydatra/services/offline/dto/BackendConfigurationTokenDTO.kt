/*
 * Holds one optional token for kotlinx.serialization; a missing token decodes as null.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendConfigurationTokenDTO(
        val token: String? = null
)
