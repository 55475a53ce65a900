package io.mpos.accessories.vipa.obfuscated

/**
 * The parts of the terminal's battery report: how it is powered and its charge level.
 */
object BatteryReport {
    enum class ChargeLevel {
        COMMS_ERROR,
        UNKNOWN,
        CHARGING,
        FULL,
        WARNING_LEVEL
    }

    enum class PowerSource {
        BATTERY,
        POWER_SUPPLY,
        UNKNOWN
    }
}
