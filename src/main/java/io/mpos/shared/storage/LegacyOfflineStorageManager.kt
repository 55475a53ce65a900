/*
 * Declares a deprecated access point to the transaction, configuration and metrics storage APIs,
 * plus a reset; new code is directed to OfflineStorageManager.
 */
package io.mpos.shared.storage

import io.mpos.core.common.obfuscated.BackendMetricsApi
import io.mpos.core.common.obfuscated.ConfigurationApi
import io.mpos.core.common.obfuscated.TransactionBackendApi

@Deprecated("Use OfflineStorageManager for new code")
interface LegacyOfflineStorageManager {
    fun getTransactionStorage(): TransactionBackendApi
    fun getConfigurationStorage(): ConfigurationApi
    fun getMetricsStorage(): BackendMetricsApi

    fun reset()
}
