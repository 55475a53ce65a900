/*
 * Serializable feature toggle names, with an empty default so a stored file without the field
 * still decodes.
 */
package io.mpos.core.common.obfuscated

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.mpos.featuretoggles.internal.gateway.storage.StorageRecords")
data class StorageRecords(
    val featureToggles: List<String> = emptyList()
)
