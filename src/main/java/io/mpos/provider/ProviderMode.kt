/*
 * Maps each mode to a ServerEnvironment base URL for every mode except UNKNOWN and MOCK, and marks
 * only LIVE and LIVE_FIXED as live.
 */
package io.mpos.provider

import io.mpos.core.common.obfuscated.ServerEnvironment

enum class ProviderMode {
    UNKNOWN, MOCK, TEST, LIVE, JUNGLE, TEST_FIXED, LIVE_FIXED;

    fun isLive(): Boolean {
        return when (this) {
            LIVE, LIVE_FIXED -> true
            UNKNOWN -> false
            MOCK -> false
            TEST -> false
            JUNGLE -> false
            TEST_FIXED -> false
        }
    }

    @Throws(IllegalStateException::class)
    @JvmOverloads
    fun getBaseUrl(suffix: String = "/"): String {
        // The suffix is appended unchanged, so the default call returns the base URL plus one
        // slash; UNKNOWN and MOCK throw instead.
        return when (this) {
            LIVE -> ServerEnvironment.Live
            LIVE_FIXED -> ServerEnvironment.LiveFixed
            TEST -> ServerEnvironment.Test
            TEST_FIXED -> ServerEnvironment.TestFixed
            JUNGLE -> ServerEnvironment.Jungle
            UNKNOWN, MOCK -> throw IllegalStateException("Provider Mode $this can not be converted to a base url")
        }.baseUrl() + suffix
    }
}
