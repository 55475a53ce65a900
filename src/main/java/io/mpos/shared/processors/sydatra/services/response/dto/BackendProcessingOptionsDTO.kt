/*
 * Holds backend processing options decoded with kotlinx.serialization: scheme settings keyed by
 * string in defaults, a second map level of them in schemes, plain string lists, AID constraint
 * entries, and string sets in blockedTransactionTypes.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the input leaves its property null
 * instead of failing decoding.
 */
@Serializable
class BackendProcessingOptionsDTO(
    var version: String? = null,
    var defaults: Map<String,BackendProcessingOptionsSchemeDTO>? = null,
    var schemes: Map<String,Map<String,BackendProcessingOptionsSchemeDTO>>? = null,
    var behavior: List<String>? = null,
    var features: List<String>? = null,
    var aidConstraints: BackendProcessingOptionsAidConstraintsDto? = null,
    var blockedTransactionTypes: Map<String, Set<String>>? = null
) {

    /**
     * noCvmLimit needs BigDecimalSerializer because kotlinx.serialization has no built-in
     * serializer for BigDecimal.
     */
    @Serializable
    data class BackendProcessingOptionsSchemeDTO(
        var status: String? = null,
        var fallback: BackendProcessingOptionsSchemeFallbackDTO? = null,
        var cvm: String? = null,
        var isCoBrandingSupported: Boolean? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var noCvmLimit: BigDecimal? = null
    )

    /**
     * requiredRetries is non-null and becomes 0 when the input omits it.
     */
    @Serializable
    data class BackendProcessingOptionsSchemeFallbackDTO(
        var status: String? = null,
        var requiredRetries: Int = 0
    )

    @Serializable
    data class BackendProcessingOptionsAidConstraintsDto(
        var preferred: List<BackendProcessingOptionsAidConstraintsEntryDto>? = null,
        var standard: List<BackendProcessingOptionsAidConstraintsEntryDto>? = null
    )

    /**
     * priority likewise becomes 0 when missing, while aid may stay null.
     */
    @Serializable
    data class BackendProcessingOptionsAidConstraintsEntryDto(
        var aid: String? = null,
        var priority: Int = 0
    )
}
