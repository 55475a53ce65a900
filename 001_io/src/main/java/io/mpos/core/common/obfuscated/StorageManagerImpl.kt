package io.mpos.core.common.obfuscated

import io.mpos.shared.storage.LegacyOfflineStorageManager

internal class StorageManagerImpl(delegate: OfflineStorageProvider) : LegacyOfflineStorageManager {

    /**
     * Each adapter is built once, wrapping the matching delegate storage with its default scope.
     */
    override val transactionStorage: TransactionServiceAdapter = TransactionServiceAdapter(delegate.transactionStorage)
    override val configurationStorage: ConfigurationStorageImpl = ConfigurationStorageImpl(delegate.configurationStorage)
    override val metricsStorage: MetricsStorageImpl = MetricsStorageImpl(delegate.metricsStorage)

    override fun reset() {
        // no-op
    }
}
