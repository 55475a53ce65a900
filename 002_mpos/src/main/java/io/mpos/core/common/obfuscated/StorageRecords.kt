/*
 * Serializable list of feature toggle strings, empty by default, under a fixed serial name.
 */
package io.mpos.core.common.obfuscated

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.mpos.featuretoggles.internal.gateway.storage.StorageRecords")
data class StorageRecords(val featureToggles: List<String> = listOf())
