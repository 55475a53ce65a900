/*
 * Declares suspending save, load and delete of a single Configuration, each returning a
 * CommonResult whose error side is MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration

interface ConfigurationStorage {
  suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError>

  suspend fun loadConfiguration(): CommonResult<Configuration, MposError>

  suspend fun deleteConfiguration(): CommonResult<Unit, MposError>
}
