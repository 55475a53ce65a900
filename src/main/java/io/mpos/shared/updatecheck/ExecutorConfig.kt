/*
 * Holds accessory parameters and retry settings, and raises period and delay to fixed minimums.
 */
package io.mpos.shared.updatecheck

import io.mpos.accessories.parameters.AccessoryParameters

class ExecutorConfig @JvmOverloads constructor(
    val accessoryParameters: List<AccessoryParameters>,
    period: Long,
    delay: Long,
    val connectionRetries: Int = 3,
    val connectionRetryDelay: Long = 5000L
) {

    /**
     * E.g. a period of 60,000 becomes 1,800,000; larger values pass through unchanged.
     */
    val period: Long = maxOf(period, 30 * 60 * 1000L)
    /**
     * The floor here is 600,000, applied the same way as for period.
     */
    val delay: Long = maxOf(delay, 10 * 60 * 1000L)

}
