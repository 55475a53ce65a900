package io.mpos.core.common.obfuscated

import okhttp3.HttpUrl

/**
 * The backend environments that the provider modes talk to. The address of each one comes from a
 * setting: the system property `mpos.backend.url.<name>` or else the environment variable
 * `MPOS_BACKEND_URL_<NAME>` (name as in [settingName], e.g. `test_fixed` / `TEST_FIXED`). With
 * neither set, the environment points at this machine; each one at its own loopback address, so
 * that [BackendHost] still tells them apart by host.
 *
 * The address is scheme, host and optional port, without a trailing slash or path
 * (e.g. `http://127.0.0.1:8080`); [io.mpos.provider.ProviderMode.getBaseUrl] appends the suffix.
 */
enum class ServerEnvironment(private val settingName: String, private val defaultUrl: String) {
    Test("test", "http://127.0.0.1:8080"),
    TestFixed("test_fixed", "http://127.0.0.2:8080"),
    Live("live", "http://127.0.0.3:8080"),
    LiveFixed("live_fixed", "http://127.0.0.4:8080"),
    Jungle("jungle", "http://127.0.0.5:8080");

    /**
     * Read on every call, so a setting changed at run time takes effect for the next request.
     */
    fun baseUrl(): String {
        val configured = System.getProperty("mpos.backend.url.$settingName")
            ?: System.getenv("MPOS_BACKEND_URL_" + settingName.uppercase())
        return (configured?.takeIf { it.isNotBlank() } ?: defaultUrl).trim().removeSuffix("/")
    }
}

/**
 * Scheme, host and port of the URL, without path or trailing slash, e.g. `http://127.0.0.1:8080`.
 * The port is always written, also when it is the scheme's default.
 */
internal fun HttpUrl.baseUrlAndPort(): String {
    val hostPart = if (host.contains(':')) "[$host]" else host
    return "$scheme://$hostPart:$port"
}
