/*
 * Bundles accessory parameters with update-check timing: period and delay are raised to at least
 * 30 and 10 minutes, while retries default to 3, spaced 5 seconds apart.
 */
package io.mpos.shared.updatecheck

import io.mpos.accessories.parameters.AccessoryParameters
import kotlin.math.max

private const val DEFAULT_PERIOD = 30 * 60 * 1000L
private const val DEFAULT_ACCESSORY_DELAY = 10 * 60 * 1000L
private const val CONNECTION_RETRIES = 3
private const val CONNECTION_RETRY_DELAY = 5 * 1000L

class ExecutorConfig @JvmOverloads constructor(
    val accessoryParameters: List<AccessoryParameters>,
    period: Long,
    delay: Long,
    val connectionRetries: Int = CONNECTION_RETRIES,
    val connectionRetryDelay: Long = CONNECTION_RETRY_DELAY
) {

    /**
     * Example: a period of 60000 becomes 1800000.
     */
    val period = max(period, DEFAULT_PERIOD)
    val delay = max(delay, DEFAULT_ACCESSORY_DELAY)
}
