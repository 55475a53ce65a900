package io.mpos.network

/**
 * Builds the User-Agent header value sent with every backend request.
 */
object UserAgent {

    /**
     * For example `sydatra.mpos.android/2.0.0 (client: abc, mode: TEST, os: LINUX, version: 6.1)`.
     */
    @JvmStatic
    fun createUserAgentString(
        sdkVersion: String?,
        deviceIdentifier: String?,
        providerMode: String?,
        operatingSystem: String?,
        operatingSystemVersion: String?
    ): String =
        "sydatra.mpos.android/$sdkVersion (client: $deviceIdentifier, mode: $providerMode, " +
            "os: $operatingSystem, version: $operatingSystemVersion)"
}
