/*
 * Raw key codes sent by the keypad; F1 to F4 exceed 0x7F, so toByte stores them as negative signed
 * bytes.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.toByte

enum class KeyPress(val raw: Byte) {
    Enter(0x0D),
    Cancel(0x1B),
    Clear(0x7F),
    F1(0x81.toByte()),
    F2(0x82.toByte()),
    F3(0x83.toByte()),
    F4(0x84.toByte())
}
