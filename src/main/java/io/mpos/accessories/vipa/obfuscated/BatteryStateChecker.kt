/*
 * The battery counts as low at level 21 or below unless it is charging, so 21 while discharging is
 * low and 22 is not.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryBatteryState
import kotlin.jvm.JvmStatic

object BatteryStateChecker {

    @JvmStatic
    fun isBatteryLow(batteryState: AccessoryBatteryState, batteryLevel: Int): Boolean =
        batteryLevel <= 21 && batteryState !== AccessoryBatteryState.CHARGING
}
