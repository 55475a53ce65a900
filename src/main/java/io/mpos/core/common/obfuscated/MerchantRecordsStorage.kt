/*
 * Persists each merchant's StorageRecords as JSON through the given Storage, with one file per
 * merchant and provider mode.
 */
package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.Storage
import io.mpos.provider.ProviderMode
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MerchantRecordsStorage(private val storage: Storage) {

    fun saveRecords(merchantId: String, providerMode: ProviderMode, records: StorageRecords) {
        storage.saveToFile(fileName(merchantId, providerMode), Json.encodeToString(records))
    }

    fun loadRecords(merchantId: String, providerMode: ProviderMode): StorageRecords {
        // Any failure, such as a missing file or JSON that does not parse, yields empty records
        // instead of an exception.
        return runCatching {
            val jsonString = storage.readFromFile(fileName(merchantId, providerMode))
            Json.decodeFromString<StorageRecords>(jsonString)
        }.getOrDefault(StorageRecords())
    }

    fun clear(): Boolean = storage.clear()

    /**
     * Only the merchant id is made file-safe; the mode's string form is used as is. For example,
     * "shop 1" with a mode that prints TEST gives "shop_1-TEST.json".
     */
    private fun fileName(merchantId: String, providerMode: ProviderMode): String =
        "${merchantId.toSafeFileName()}-$providerMode.json"
}
