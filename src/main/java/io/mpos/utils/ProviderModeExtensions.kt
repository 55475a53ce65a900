/*
 * Maps a ProviderMode to its matching server environment's base URL and appends a suffix, "/" by
 * default.
 */
package io.mpos.utils

import io.mpos.core.common.obfuscated.ServerEnvironment as ServiceEnvironment
import io.mpos.provider.ProviderMode

@JvmOverloads
fun ProviderMode.getBaseUrl(suffix: String = "/"): String {
    return when (this) {
        ProviderMode.LIVE -> ServiceEnvironment.Live
        ProviderMode.LIVE_FIXED -> ServiceEnvironment.LiveFixed
        ProviderMode.TEST -> ServiceEnvironment.Test
        ProviderMode.TEST_FIXED -> ServiceEnvironment.TestFixed

        // These modes have no matching environment, so any call with them throws
        // IllegalStateException.
        ProviderMode.MOCK,
        ProviderMode.JUNGLE,
        ProviderMode.UNKNOWN -> throw IllegalStateException("Provider Mode $this can not be converted to a base url")
    }.baseUrl() + suffix
}
