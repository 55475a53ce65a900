/*
 * Serializable, mutable holder pairing a data string with its ksn, both optional.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendSredDataDTO(

    var data: String? = null,

    var ksn: String? = null
)
