package io.mpos.provider

import io.mpos.core.common.obfuscated.bc

/**
 * mPOS can run in different modes. The mode can be specified in the [BackendConfiguration].
 */
enum class ProviderMode {
    /**
     * Mode is unknown. This might occur if an error occurs while talking to the mPOS backend,
     * where we can't parse the mode from the reply.
     */
    UNKNOWN,
    /**
     * mPOS will run in demo mode. No connection to the mPOS backend is queried. The SDK will only
     * produce example data and behavior. This is useful for creating first app prototypes.
     */
    MOCK,
    /**
     * mPOS will run in test mode. Transactions will go against the testing servers of the mPOS
     * Provider. These server does not process actual money, but make real API calls, e.g. to query
     * for card industry information. The test mode is intended for app testing, as it provides
     * mostly true to the live backend behavior, but does not create any costs.
     */
    TEST,
    /**
     * mPOS will run in live mode. Transactions will go against the live servers of the mPOS
     * Provider. These server process actual money, if your account has been activated. Several
     * validation checks will be enforced. The live mode is intended for apps that are published to
     * the app stores and are used in the regular retail environment.
     */
    LIVE,
    /**
     * mPOS will run in jungle mode. This mode should only be used internally for tests.
     */
    JUNGLE,
    /**
     * mPOS will run in test mode and connect to fixed server. This mode should only be used
     * internally for tests.
     */
    TEST_FIXED,
    /**
     * mPOS will run in live mode and connect to fixed server. This mode should be used by apps
     * that are published directly by a merchant that is not a reseller, white-labeling mPOS.
     */
    LIVE_FIXED;

    /**
     * Returns true, if the mode uses live servers and credentials.
     */
    val isLive: Boolean
        get() = when (this) {
            // There is no else branch, so a new mode will not compile until it is classed here as
            // live or not live.
            UNKNOWN, MOCK, TEST, JUNGLE, TEST_FIXED -> false
            LIVE, LIVE_FIXED -> true
        }

    /**
     * Returns the Base URL for REST API calls.
     *
     * @param suffix The path of the REST API call.
     */
    @JvmOverloads
    @Throws(IllegalStateException::class)
    fun getBaseUrl(suffix: String = "/"): String {
        // The suffix is appended exactly as given, with no separator added. The default appends
        // "/".
        return when (this) {
            TEST -> bc.Test
            JUNGLE -> bc.Jungle
            TEST_FIXED -> bc.TestFixed
            LIVE -> bc.Live
            LIVE_FIXED -> bc.LiveFixed
            // UNKNOWN and MOCK have no server, so asking them for a base URL always throws
            // IllegalStateException.
            UNKNOWN, MOCK -> throw IllegalStateException("Provider Mode $this can not be converted to a base url")
        }.b() + suffix
    }
}
