/*
 * Adapts the configuration store to callback-style calls. Each operation runs its store call
 * inside launchWithListener on the given scope. The CommonResult that block yields is what the
 * SuccessFailureListener is fed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.util.SuccessFailureListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ConfigurationStore2 internal constructor(
    private val configurationDao: ConfigurationStore,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : ConfigurationRepository {
    override fun saveConfiguration(c: Configuration, listener: SuccessFailureListener<Void>) {
        scope.launchWithListener(listener) {
            // A successful Unit result is reported to the listener as a null value
            when (val result = configurationDao.saveConfiguration(c)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }

    override fun fetchConfiguration(listener: SuccessFailureListener<Configuration>) {
        scope.launchWithListener(listener) {
            // The loaded result, success or error, is passed on unchanged, as the store returned
            // it.
            configurationDao.loadConfiguration()
        }
    }

    override fun clearConfiguration(listener: SuccessFailureListener<Void>) {
        scope.launchWithListener(listener) {
            when (val result = configurationDao.clearConfiguration()) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }
}
