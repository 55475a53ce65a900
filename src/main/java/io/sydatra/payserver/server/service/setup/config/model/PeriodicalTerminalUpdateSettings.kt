/*
 * Periodic terminal update settings, disabled with zero period and delay by default.
 */
package io.sydatra.payserver.server.service.setup.config.model

data class PeriodicalTerminalUpdateSettings(
        val enabled: Boolean = false,
        val periodMinutes: Long = 0L,
        val delayMinutes: Long = 0L
)
