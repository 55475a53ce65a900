/*
 * Exposes the offline storage provider's transaction, configuration and metrics stores through the
 * legacy manager interface; each store is wrapped in an adapter built once at construction, and
 * every getter returns that same instance.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.storage.LegacyOfflineStorageManager

internal class StorageManagerImpl(delegate: OfflineStorageProvider) : LegacyOfflineStorageManager {

    /**
     * Each adapter is built once, wrapping the matching delegate storage with its default scope.
     */
    private val transactionStorage: TransactionServiceAdapter = TransactionServiceAdapter(delegate.transactionStorage)
    private val configurationStorage: ConfigurationStorageImpl = ConfigurationStorageImpl(delegate.configurationStorage)
    private val metricsStorage: MetricsStorageImpl = MetricsStorageImpl(delegate.metricsStorage)

    override fun getTransactionStorage(): TransactionBackendApi = transactionStorage
    override fun getConfigurationStorage(): ConfigurationApi = configurationStorage
    override fun getMetricsStorage(): BackendMetricsApi = metricsStorage

    /**
     * Reset leaves the adapters and the delegate storages untouched.
     */
    override fun reset() {
        // no-op
    }
}
