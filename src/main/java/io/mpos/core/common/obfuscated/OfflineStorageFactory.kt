/*
 * Builds the offline transaction, configuration and metrics stores once, when the factory is
 * constructed. All three are bound to the same merchant id and provider mode, and each gets its
 * own query group from the shared database. The overridden properties return those same instances
 * on every access, so all callers share one store of each kind.
 */
package io.mpos.core.common.obfuscated

import io.mpos.persistence.MposDatabase
import io.mpos.provider.ProviderMode
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper
import java.text.DateFormat

internal class OfflineStorageFactory(
    merchantId: String,
    database: MposDatabase,
    iso8601DateFormat: DateFormat,
    providerMode: ProviderMode
) : OfflineStorageProvider {

    /**
     * Only the transaction converters receive the ISO 8601 date format, and each converter here
     * and below gets its own new DTOConversionHelper.
     */
    private val transactions = SqliteOfflineTransactionStorage(
        merchantId = merchantId,
        databaseQueries = database.offlineTransactionsQueries,
        transactionToDtoConverter = TransactionToOfflineTransactionDtoConverter(
            DTOConversionHelper(), iso8601DateFormat),
        dtoToTransactionConverter = OfflineTransactionDtoToTransactionConverter(
            DTOConversionHelper(), iso8601DateFormat),
        providerMode = providerMode
    )
    private val configurations = ConfigurationStoreImpl(
        merchantId = merchantId,
        databaseQueries = database.offlineConfigurationQueries,
        configurationToDtoConverter = ConfigurationToConfigurationDtoConverter(
            DTOConversionHelper()),
        dtoToConfigurationConverter = ConfigurationDtoToConfigurationConverter(
            DTOConversionHelper()),
        providerMode = providerMode
    )
    /**
     * Metrics storage keeps its constructor defaults, the backend JSON mapper and Dispatchers.IO.
     */
    private val metrics = DefaultOfflineMetricsStorage(
        merchantId = merchantId,
        databaseQueries = database.offlineMetricsQueries,
        providerMode = providerMode
    )

    override val transactionStorage: SqliteOfflineTransactionStorage get() = transactions

    override val configurationStorage: ConfigurationStoreImpl get() = configurations

    override val metricsStorage: DefaultOfflineMetricsStorage get() = metrics
}
