/*
 * Groups the transaction, configuration and metrics storages behind one provider.
 */
package io.mpos.core.common.obfuscated

interface OfflineStorageProvider {
  val transactionStorage: TransactionService
  val configurationStorage: ConfigurationStorage
  val metricsStorage: BackendMetricsStorage
}
