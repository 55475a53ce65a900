package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import okhttp3.HttpUrl

@Throws(IllegalStateException::class)
internal fun HttpUrl.toProviderMode(): ProviderMode = when (this.host) {
    ServerEnvironment.Live.host -> ProviderMode.LIVE
    ServerEnvironment.LiveFixed.host -> ProviderMode.LIVE_FIXED
    ServerEnvironment.Test.host -> ProviderMode.TEST
    ServerEnvironment.TestFixed.host -> ProviderMode.TEST_FIXED
    ServerEnvironment.Jungle.host -> ProviderMode.JUNGLE
    else -> throw IllegalStateException("No mapping found for HTTP URL $this to provider mode")
}

/**
 * Carries the URL's own port over; for example, port 8443 is passed as ":8443".
 */
internal fun HttpUrl.baseUrlAndPort() = this.toProviderMode().getBaseUrl(":$port")

/**
 * The same mapping for callers that name the mapper, as the token repository does.
 */
internal object ProviderModeMapper {
    fun toProviderMode(url: HttpUrl): ProviderMode = url.toProviderMode()
}
