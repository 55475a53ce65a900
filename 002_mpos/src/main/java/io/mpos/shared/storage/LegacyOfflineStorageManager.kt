/*
 * Deprecated interface that groups transaction, configuration and metrics storage behind one
 * object, plus a reset operation whose effect implementations define.
 */
package io.mpos.shared.storage

import io.mpos.core.common.obfuscated.ConfigurationRepository
import io.mpos.core.common.obfuscated.MetricsService
import io.mpos.core.common.obfuscated.TransactionStorage

@Deprecated("Use OfflineStorageManager for new code")
interface LegacyOfflineStorageManager {

    val transactionStorage: TransactionStorage

    val configurationStorage: ConfigurationRepository

    val metricsStorage: MetricsService

    fun reset()
}
