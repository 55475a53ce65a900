package io.mpos.core.common.obfuscated

import io.mpos.persistence.MposDatabase
import io.mpos.provider.ProviderMode
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper
import java.text.DateFormat

internal class SqliteOfflineStorage(
        storeId: String,
        database: MposDatabase,
        dateFormat: DateFormat,
        mode: ProviderMode,
        obfuscator: StringCipher
) : StoreProvider {

    private val transactionStorage = SqliteOfflineTransactionStorage(
            storeId = storeId,
            queries = database.offlineTransactionsQueries,
            toDtoConverter = TransactionToOfflineTransactionDtoConverter(DTOConversionHelper, dateFormat),
            fromDtoConverter = OfflineTransactionDtoToTransactionConverter(DTOConversionHelper, dateFormat),
            mode = mode,
            cipher = obfuscator
    )

    /**
     * storeId is handed over as merchantId here and for metrics, so all three stores scope their
     * rows by the same value.
     */
    private val configurationStorage = SqliteOfflineConfigurationStorage(
            merchantId = storeId,
            databaseQueries = database.offlineConfigurationQueries,
            configurationToDtoConverter = ConfigurationToConfigurationDtoConverter(DTOConversionHelper),
            dtoToConfigurationConverter = ConfigurationDtoToConfigurationConverter(DTOConversionHelper),
            providerMode = mode
    )

    private val metricsStorage = SqliteOfflineMetricsStorage(
            merchantId = storeId,
            queries = database.offlineMetricsQueries,
            mode = mode,
            cipher = obfuscator
    )

    override fun getTransactionStore(): SqliteOfflineTransactionStorage {
        return transactionStorage
    }

    override fun getConfigurationStore(): SqliteOfflineConfigurationStorage {
        return configurationStorage
    }

    override fun getMetricsStore(): SqliteOfflineMetricsStorage {
        return metricsStorage
    }
}
