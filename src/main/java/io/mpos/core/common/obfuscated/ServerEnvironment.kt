package io.mpos.core.common.obfuscated

/**
 * The backend environments that the provider modes talk to. The address of each one comes from a
 * setting: the system property `mpos.backend.url.<name>` or else the environment variable
 * `MPOS_BACKEND_URL_<NAME>` (name as in [settingName], e.g. `test_fixed` / `TEST_FIXED`). With
 * neither set, the environment points at this machine; each one at its own loopback address, so
 * that [BackendHost] still tells them apart by host.
 *
 * The address is scheme and host, without port, trailing slash or path (e.g. `http://127.0.0.1`);
 * [io.mpos.provider.ProviderMode.getBaseUrl] appends the suffix, which may be a port.
 */
enum class ServerEnvironment(private val settingName: String, private val defaultUrl: String) {
    Test("test", "http://127.0.0.1"),
    TestFixed("test_fixed", "http://127.0.0.2"),
    Live("live", "http://127.0.0.3"),
    LiveFixed("live_fixed", "http://127.0.0.4"),
    Jungle("jungle", "http://127.0.0.5");

    /**
     * Read on every call, so a setting changed at run time takes effect for the next request.
     */
    fun baseUrl(): String {
        val configured = System.getProperty("mpos.backend.url.$settingName")
            ?: System.getenv("MPOS_BACKEND_URL_" + settingName.uppercase())
        return (configured?.takeIf { it.isNotBlank() } ?: defaultUrl).trim().removeSuffix("/")
    }
}

