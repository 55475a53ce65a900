/*
 * Holds one result of card detection: an inserted card, a swipe with track 2 hex data, or a raw
 * key byte.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.util.HexString

sealed class DetectCardResponse : Response {
    object Inserted : DetectCardResponse()
    data class Swiped(val track2: HexString) : DetectCardResponse()
    data class KeyPressed(val key: Byte) : DetectCardResponse()
}
