/*
 * Serializable startup payload of feature toggle names, empty when absent.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class SdkStartupResponse(
    var featureToggles: List<String> = emptyList()
)
