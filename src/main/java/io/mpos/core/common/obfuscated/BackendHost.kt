package io.mpos.core.common.obfuscated

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The host name of each backend environment, taken from its configured address (see
 * [ServerEnvironment]).
 */
internal enum class BackendHost(private val environment: ServerEnvironment) {
    Live(ServerEnvironment.Live),
    LiveFixed(ServerEnvironment.LiveFixed),
    Test(ServerEnvironment.Test),
    TestFixed(ServerEnvironment.TestFixed),
    Jungle(ServerEnvironment.Jungle);

    val host: String
        get() = environment.baseUrl().toHttpUrl().host
}
