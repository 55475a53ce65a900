/*
 * Groups the transaction, configuration and metrics stores behind one object.
 */
package io.mpos.core.common.obfuscated

internal interface StoreProvider {
    public val transactionStore: TransactionStore
    public val configurationStore: ConfigurationStore
    public val metricsStore: BackendMetricsStore
}
