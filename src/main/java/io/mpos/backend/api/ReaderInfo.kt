/*
 * Serializable record of a reader's model, software and firmware versions, and serial number.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ReaderInfo(
    val model: String,
    val softwareVersion: String,
    val firmwareVersion: String,
    val serialNumber: String
)
