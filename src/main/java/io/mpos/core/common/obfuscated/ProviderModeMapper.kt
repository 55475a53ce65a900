/*
 * Turns an HttpUrl into a ProviderMode by exact host match against the BackendHost entries,
 * throwing IllegalStateException for any other host, and builds that mode's base URL with the
 * URL's port.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import okhttp3.HttpUrl

/**
 * Only the host decides the mode; scheme, port and path are ignored here.
 */
@Throws(IllegalStateException::class)
internal fun HttpUrl.toProviderMode(): ProviderMode = when (this.host) {
    BackendHost.Live.host -> ProviderMode.LIVE
    BackendHost.LiveFixed.host -> ProviderMode.LIVE_FIXED
    BackendHost.Test.host -> ProviderMode.TEST
    BackendHost.TestFixed.host -> ProviderMode.TEST_FIXED
    BackendHost.Jungle.host -> ProviderMode.JUNGLE
    else -> throw IllegalStateException("No mapping found for HTTP URL $this to provider mode")
}

/**
 * Carries the URL's own port over; for example, port 8443 is passed as ":8443".
 */
internal fun HttpUrl.baseUrlAndPort() = this.toProviderMode().getBaseUrl(":$port")

