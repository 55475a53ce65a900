/*
 * Stores one configuration per merchant ID in a local database as JSON, together with the provider
 * mode's name. Saving turns a Configuration into a DTO and encodes it; loading decodes the stored
 * row back into LocalConfigurationDto and converts it to a Configuration; deleting removes the
 * merchant's row. Every call goes through runOnDispatcher, which runs on the injected dispatcher
 * (IO by default), reports a null result as a missing-configuration error and wraps any exception
 * as an error.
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * merchantId keys every query, so one instance only reads and writes that merchant's row.
 */
internal class ConfigurationStoreImpl(
    private val merchantId: String,
    private val databaseQueries: OfflineConfigurationQueries,
    private val configurationToDtoConverter: ConfigurationToConfigurationDtoConverter,
    private val dtoToConfigurationConverter: ConfigurationDtoToConfigurationConverter,
    private val jsonFormat: Json = backendObjectMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val providerMode: ProviderMode,
) : ConfigurationStorage {

    companion object {
        private const val TAG = "SqliteOfflineConfigurationStorage"
    }

    override suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError> =
        runOnDispatcher {
            logDebug(
                TAG,
                "setConfiguration for merchant ($merchantId): $configuration"
            )

            val configurationDto = configurationToDtoConverter.createConfigurationDto(
                configuration
            )
            // The serializer is resolved from the Json's serializers module for the DTO's static
            // type, matching the decode in loadConfiguration so stored text round-trips.
            val configurationData = jsonFormat.encodeToString(
                jsonFormat.serializersModule.serializer(),
                value = configurationDto
            )
            // The block yields Unit, which is non-null, so a save reports success unless something
            // throws.
            databaseQueries.setConfiguration(merchantId, configurationData, providerMode.name)
        }

    override suspend fun loadConfiguration(): CommonResult<Configuration, MposError> =
        runOnDispatcher {
            logDebug(
                TAG,
                "getConfiguration for merchant: $merchantId"
            )

            // executeAsOneOrNull gives null when the merchant has no row, which skips decoding and
            // makes runOnDispatcher return SDK_CONFIGURATION_MISSING; stored JSON that fails to
            // decode throws and comes back as a wrapped error.
            databaseQueries.getConfiguration(merchantId).executeAsOneOrNull()?.let {
                val configurationDto = jsonFormat.decodeFromString<LocalConfigurationDto>(
                    jsonFormat.serializersModule.serializer(),
                    it
                )
                dtoToConfigurationConverter.createConfiguration(configurationDto)
            }
        }

    override suspend fun deleteConfiguration(): CommonResult<Unit, MposError> =
        runOnDispatcher {
            logDebug(
                TAG,
                "deleteConfiguration for merchant: $merchantId"
            )

            // As with saving, the Unit result means success whenever the query returns without
            // throwing.
            databaseQueries.deleteConfiguration(merchantId)
        }

    // Runs the query on the dispatcher; a null result means no configuration is stored.
    private suspend fun <T : Any> runOnDispatcher(block: () -> T?): CommonResult<T, MposError> =
        withContext(dispatcher) {
            try {
                block()
                    ?.let { CommonResult.Success(it) }
                    ?: CommonResult.Error(DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING))
            } catch (e: Exception) {
                // Exceptions from the query, encoding, decoding or conversion are logged and
                // returned as an Error carrying them, so callers only ever receive a CommonResult.
                logError(TAG, "Can't execute query", e)
                CommonResult.Error(DefaultMposError(e))
            }
        }
}
