/*
 * Builds one adapter for each of the provider's transaction, configuration and metrics stores at
 * construction. Its getters hand out those same instances, so all callers share them.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.storage.LegacyOfflineStorageManager

class LegacyOfflineStorageManagerImpl(
    storeProvider: StoreProvider
): LegacyOfflineStorageManager {
    val transactions: TransactionServiceAdapter =
        TransactionServiceAdapter(storeProvider.transactionStore)
    val configuration: ConfigurationStore2 =
        ConfigurationStore2(storeProvider.configurationStore)
    val metrics: MetricsStore =
        MetricsStore(storeProvider.metricsStore)

    /**
     * The adapters and stored data are left as they are.
     */
    override fun reset() {
        // Nothing to be done.
    }

    override fun getTransactionStorage(): TransactionStorage {
        return transactions
    }

    override fun getConfigurationStorage(): ConfigurationRepository {
        return configuration
    }

    override fun getMetricsStorage(): MetricsService {
        return metrics
    }
}
