package io.mpos.core.common.obfuscated

/**
 * The backend environments a provider mode talks to. No host is built in: each environment reads
 * its host from the system property `mpos.backend.host.<name>` (for example
 * `mpos.backend.host.test`) and uses this machine when the property is not set.
 */
enum class ServerEnvironment(private val propertyName: String) {
    Live("live"),
    LiveFixed("live-fixed"),
    Test("test"),
    TestFixed("test-fixed"),
    Jungle("jungle");

    val host: String
        get() = System.getProperty("mpos.backend.host.$propertyName", "localhost")

    fun baseUrl(): String = "https://$host"
}
