/*
 * Serializable list of feature toggle names; a missing field decodes as empty.
 */
package io.mpos.featuretoggles.internal.gateway.storage

import kotlinx.serialization.Serializable

@Serializable
internal data class StorageRecords(
    val featureToggles: List<String> = emptyList()
)
