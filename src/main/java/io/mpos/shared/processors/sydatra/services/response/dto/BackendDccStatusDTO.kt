/*
 * Serializable holder for optional DCC status details; the null default lets the field be absent
 * when decoded.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.transactions.DccStatusDetails
import kotlinx.serialization.Serializable

@Serializable
data class BackendDccStatusDTO(
        var statusDetails: DccStatusDetails? = null
)
