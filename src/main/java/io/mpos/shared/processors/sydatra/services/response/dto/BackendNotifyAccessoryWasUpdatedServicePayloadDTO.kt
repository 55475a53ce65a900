/*
 * Kotlinx-serialization model of a payload reporting an accessory update, with one encryption
 * section and three component sections sharing the same shape.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every section defaults to null, so a key missing from the input decodes as null.
 */
@Serializable
class BackendNotifyAccessoryWasUpdatedServicePayloadDTO(
    var encryption: EncryptionInformationDTO? = null,
    var firmware: ComponentInformationDTO? = null,
    var software: ComponentInformationDTO? = null,
    var configuration: ComponentInformationDTO? = null)
{

    @Serializable
    data class EncryptionInformationDTO(
        var available: List<String>? = null,
        @SerialName("updated") var isUpdated: Boolean = false)

    @Serializable
    data class ComponentInformationDTO(
        @SerialName("updated") var isUpdated: Boolean = false,
        var serverVersion: String? = null,
        var items: List<ConfigurationInformationDTO>? = null)

    /**
     * These fields have no defaults, so all four keys must be present when decoding, though each
     * may be null.
     */
    @Serializable
    data class ConfigurationInformationDTO(
        var name: String?,
        var version: String?,
        var hash: String?,
        var signature: String?)

}
