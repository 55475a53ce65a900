/*
 * Serializable reader record of serial number and type, compared by value.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class Reader(
    val serialNumber: String,
    val type: String
)
