/*
 * Declares suspendable persistence of one Configuration. Save, load and clear each return a
 * CommonResult holding either the outcome or an MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration

internal interface ConfigurationStore {
    public suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError>

    public suspend fun loadConfiguration(): CommonResult<Configuration, MposError>

    public suspend fun clearConfiguration(): CommonResult<Unit, MposError>
}
