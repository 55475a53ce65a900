/*
 * Bundles mock transaction, configuration and metrics storages behind the legacy offline storage
 * interface. All three are built once in the constructor, where only the configuration storage
 * receives the mock configuration and provider. Each getter returns that same instance on every
 * call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

public class MockOfflineStorageManager implements LegacyOfflineStorageManager {

    private final TransactionBackendApi transactionStorage;
    private final ConfigurationApi configurationStorage;
    private final BackendMetricsApi metricsStorage;

    public MockOfflineStorageManager(MockConfiguration configuration, Provider provider) {
        transactionStorage = new MockTransactionStorage();
        configurationStorage = new MockConfigurationStorage(configuration, provider);
        metricsStorage = new MockMetricsStorage();
    }

    @Override
    public TransactionBackendApi getTransactionStorage() {
        return transactionStorage;
    }

    @Override
    public ConfigurationApi getConfigurationStorage() {
        return configurationStorage;
    }

    @Override
    public BackendMetricsApi getMetricsStorage() {
        return metricsStorage;
    }

    @Override
    public void reset() {

    }
}
