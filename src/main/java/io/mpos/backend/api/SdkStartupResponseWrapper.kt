/*
 * Serializable envelope with a status string and startup payload; defaults let decoding proceed
 * when either key is absent.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class SdkStartupResponseWrapper(
    var status: String = "",
    var data: SdkStartupResponse = SdkStartupResponse()
)
