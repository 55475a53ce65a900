/*
 * Persists StorageRecords as JSON through Storage, one file per merchant and provider mode. save
 * and load derive the same file name from that pair, so load reads back what save last wrote for
 * it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.Storage
import io.mpos.provider.ProviderMode
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ProviderSettingsStore(private val storage: Storage) {

    fun save(merchantId: String, providerMode: ProviderMode, records: StorageRecords) {
        storage.saveToFile(
            fileNameFor(merchantId, providerMode),
            Json.encodeToString<StorageRecords>(records)
        )
    }

    /**
     * Any failure, whether reading the file or decoding its JSON, yields empty records instead of
     * an exception.
     */
    fun load(merchantId: String, providerMode: ProviderMode): StorageRecords = runCatching {
        Json.decodeFromString<StorageRecords>(storage.readFromFile(fileNameFor(merchantId, providerMode)))
    }.getOrElse { StorageRecords(emptyList()) }

    fun clearAll(): Boolean = storage.clear()

    private fun fileNameFor(merchantId: String, providerMode: ProviderMode): String {
        // For example, a sanitized merchant id "m1" and a mode that prints as "TEST" give
        // "m1-TEST.json".
        return "${FileNameSanitizer.sanitize(merchantId)}-$providerMode.json"
    }
}
