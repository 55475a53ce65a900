/*
 * Saves, loads and clears one offline Configuration per merchant in SQLite as JSON text, recording
 * the provider mode name alongside it. A Configuration passes through configurationToDtoConverter
 * before encoding, and back through dtoToConfigurationConverter after decoding. Every public call
 * runs through runOnDispatcher on the injected dispatcher. That helper logs and wraps exceptions,
 * and it turns a missing result into an SDK_CONFIGURATION_MISSING error that asks for an online
 * transaction first.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.persistence.OfflineConfigurationQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.dto.LocalConfigurationDto
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.provider.configuration.Configuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

class SqliteOfflineConfigurationStorage(
        private val merchantId: String,
        private val databaseQueries: OfflineConfigurationQueries,
        private val configurationToDtoConverter: ConfigurationToConfigurationDtoConverter,
        private val dtoToConfigurationConverter: ConfigurationDtoToConfigurationConverter,
        private val jsonFormat: Json = backendObjectMapper,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
        private val providerMode: ProviderMode,
) : ConfigurationStore {

    companion object {
        private const val TAG = "SqliteOfflineConfigurationStorage"
    }

    override suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            storeConfiguration(configuration)
        }
    }

    override suspend fun loadConfiguration(): CommonResult<Configuration, MposError> {
        return runOnDispatcher {
            fetchConfiguration()
        }
    }

    override suspend fun clearConfiguration(): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            logDebug(TAG) { "deleteConfiguration for merchant: ${merchantId}" }
            databaseQueries.deleteConfiguration(merchantId)
        }
    }

    /**
     * The missing-configuration message is used for any null result, which in this class comes
     * from fetchConfiguration when no row exists.
     */
    private suspend fun <T : Any> runOnDispatcher(function: () -> T?): CommonResult<T, MposError> {
        return withContext(dispatcher) {
            try {
                function.invoke()
                        ?.let { result ->
                            CommonResult.Success(result)
                        } ?: CommonResult.Error(DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "Offline configuration missing, please perform an online transaction first."))
            } catch (ex: Exception) {
                logError(TAG, "Can't execute query", ex)
                CommonResult.Error(DefaultMposError(ex))
            }
        }
    }

    private fun storeConfiguration(configuration: Configuration) {
        logDebug(TAG) { "setConfiguration for merchant (${merchantId}): ${configuration}" }
        val dto = configurationToDtoConverter.createConfigurationDto(configuration)
        val configurationString: String = jsonFormat.encodeToString(LocalConfigurationDto.serializer().nullable, dto)
        // Merchant id, JSON and provider mode name are passed positionally, so their order must
        // match the parameters of the setConfiguration query.
        databaseQueries.setConfiguration(merchantId, configurationString, providerMode.name)
    }

    private fun fetchConfiguration() : Configuration? {
        logDebug(TAG) { "getConfiguration for merchant: ${merchantId}" }

        // executeAsOneOrNull gives null when the merchant has no row, and that becomes the
        // missing-configuration error. More than one row makes it throw, and runOnDispatcher logs
        // that exception and returns it as a DefaultMposError.
        return databaseQueries.getConfiguration(merchantId).executeAsOneOrNull()?.let { configurationString ->
            val configurationDto = jsonFormat.decodeFromString(LocalConfigurationDto.serializer(), configurationString)
            dtoToConfigurationConverter.createConfiguration(configurationDto)
        }
    }
}
