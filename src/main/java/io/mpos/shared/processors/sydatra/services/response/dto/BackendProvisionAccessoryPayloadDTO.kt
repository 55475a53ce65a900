package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of an accessory provisioning: the reader model and serial number.
 */
@Serializable
data class BackendProvisionAccessoryPayloadDTO(
    var model: String? = null,
    var serialNo: String? = null,
)
