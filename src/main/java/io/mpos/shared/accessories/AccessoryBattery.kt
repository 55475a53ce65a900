/*
 * Uses an otherwise empty interface as a namespace for battery states.
 */
package io.mpos.shared.accessories

interface AccessoryBattery {
    enum class State {
        UNPLUGGED,
        CHARGING,
        FULL,
        CRITICAL
    }
}
