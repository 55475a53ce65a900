package io.mpos

import io.mpos.mock.DefaultMockConfiguration
import io.mpos.mock.MockConfiguration

/**
 * Re-read on every access rather than cached, so callers see the user mock configuration as it is
 * at that moment.
 */
object MposExtended {
    /**
     * Get a reference to the current user mock configuration.
     *
     * @return the current user mock configuration
     */
    @JvmStatic
    val mockConfiguration: MockConfiguration
        get() = DefaultMockConfiguration.getUserMockConfig()
}
