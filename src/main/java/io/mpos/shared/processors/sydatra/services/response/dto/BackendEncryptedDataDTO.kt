/*
 * Serializable wrapper for optional SRED data; the null default lets the field be absent when
 * decoded.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendEncryptedDataDTO (
        var sred: BackendSredDataDTO? = null

)
