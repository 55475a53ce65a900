/*
 * Holds one transaction storage, one configuration storage and one metrics storage. Each is
 * created once in the constructor and returned as the same instance on every get. The
 * configuration storage receives the MockConfiguration and the core provider.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

public class MockOfflineStorageManager implements LegacyOfflineStorageManager {
    private final TransactionStorage transactionStorage;
    private final ConfigurationRepository configurationStorage;
    private final MetricsService metricsStorage;

    public MockOfflineStorageManager(MockConfiguration configuration, Provider core) {
        this.transactionStorage = new MockTransactionStorage();
        this.configurationStorage = new MockConfigurationStorage(configuration, core);
        this.metricsStorage = new MetricsStorage();
    }

    @Override
    public TransactionStorage getTransactionStorage() {
        return transactionStorage;
    }

    @Override
    public ConfigurationRepository getConfigurationStorage() {
        return configurationStorage;
    }

    @Override
    public MetricsService getMetricsStorage() {
        return metricsStorage;
    }
    /**
     * Does nothing, so a reset leaves the three storages and their contents as they are.
     */
    @Override
    public void reset() {}
}
