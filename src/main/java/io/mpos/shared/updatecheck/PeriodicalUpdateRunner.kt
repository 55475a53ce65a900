package io.mpos.shared.updatecheck

/**
 * Checks an accessory for updates periodically, from [start] until [stop].
 */
interface PeriodicalUpdateRunner {
    fun start()

    fun stop()
}
