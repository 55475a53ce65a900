/*
 * Adapts the ConfigurationStorage delegate to the callback-style ConfigurationApi by having each
 * call launch a coroutine on the injected scope through launchWithListener, which gets the
 * listener and the CommonResult the block returns. Save and delete drop the delegate's success
 * value so that the result fits ResultCallback<Void?>, while load forwards the delegate's result
 * as it is.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class ConfigurationStorageImpl(
    private val delegate: ConfigurationStorage,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : ConfigurationApi {

    override fun saveConfiguration(configuration: Configuration, listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            // An Error is passed on unchanged, so the listener keeps its details.
            when (val result = delegate.saveConfiguration(configuration)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }

    override fun loadConfiguration(listener: ResultCallback<Configuration?>) {
        coroutineScope.launchWithListener(listener) {
            delegate.loadConfiguration()
        }
    }

    override fun deleteAll(listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            when (val result = delegate.deleteConfiguration()) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }
}
