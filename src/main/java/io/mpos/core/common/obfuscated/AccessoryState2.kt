/*
 * Lists the states an accessory passes through while it connects, prints, disconnects or fails;
 * only Failed carries data.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class AccessoryState2 {

    object Idle : AccessoryState2()
    object Connecting : AccessoryState2()
    object Connected : AccessoryState2()
    object Disconnecting : AccessoryState2()
    data class Failed(val error: MposError) : AccessoryState2() {
        override fun toString(): String = "Failed(${error.errorType})"
    }

    object Printing : AccessoryState2()
    object Printed : AccessoryState2()
    object Cancelled : AccessoryState2()
    object Disconnected : AccessoryState2()

    /**
     * Prints the simple class name, for example "Connecting"; Failed overrides this to show only
     * its error type.
     */
    override fun toString(): String = this::class.java.simpleName
}
