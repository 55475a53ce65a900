/*
 * Models each outcome a start-transaction exchange can report as one subtype of a sealed type, so
 * callers can branch over them exhaustively with when. Some outcomes carry TLV items, a cancel
 * reason or an EMV error type, and the rest are singletons. Only Magstripe is built by parsing:
 * its from function walks raw entries through readEntry and keeps the value of the first entry
 * tagged 2.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.tlv.items.TlvItem
import io.mpos.util.HexString
import io.mpos.util.HexStringBuffer
import io.mpos.util.hex
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.toInt

sealed class StartTransactionResponse : Response {

    data class AmountDol(val tlv: Iterable<TlvItem>) : StartTransactionResponse()

    object AidsList : StartTransactionResponse()

    data class ContactlessCompletedOffline(val tlv: Iterable<TlvItem>) : StartTransactionResponse()

    data class ContactlessRequiresOnlineAuth(val tlv: Iterable<TlvItem>) : StartTransactionResponse()

    object KeyedCardData : StartTransactionResponse()

    object MifareCardData : StartTransactionResponse()

    object AlternativeCardIcc : StartTransactionResponse()

    object OdcvmRequested : StartTransactionResponse()

    data class Aborted(val reason: AccessoryCardProcessingModule.CancelReason) : StartTransactionResponse()

    object Timeout : StartTransactionResponse()

    object TerminalCrashed : StartTransactionResponse()

    data class EmvError(val errorType: AccessoryCardProcessingModule.EmvErrorType) : StartTransactionResponse()

    class Magstripe private constructor(val track2: HexString) : StartTransactionResponse() {
        companion object {

            /**
             * Reads at most three entries and returns null when fewer than 5 units remain before
             * an entry header, or when none of the three has tag 2; the destructured length is the
             * entry value that readEntry returns, not a length.
             */
            fun from(rawResponse: HexString): Magstripe? {
                val responseBuffer = HexStringBuffer(rawResponse)
                for (index in 1..3) {

                    if (responseBuffer.size < 5) {
                        return null
                    }

                    val (tag, length) = readEntry(responseBuffer)

                    if (tag == 2) {
                        // Adds 0x30 to every value byte before re-encoding, so value bytes 01 02
                        // become track2 31 32.
                        val encoded = length.toBytes().map { (it + 0x30).toByte() }.toByteArray().toHexString()
                        return Magstripe(encoded)
                    }
                }
                return null
            }
        }
    }
}

/**
 * Consumes a 5-unit header (1 tag, 2 subtag, 2 length) and pairs the tag with the value; header 02
 * 0000 0003 followed by three units gives tag 2 and those three units.
 */
private fun readEntry(responseBuffer: HexStringBuffer): Pair<Int, HexString> {
    val tag = responseBuffer.next(1).toInt()
    val subtag = responseBuffer.next(2)
    val length = responseBuffer.next(2).toInt()

    // The value is only read for subtag 0000 and when enough data remains
    val value = if (subtag == hex("0000") && responseBuffer.size >= length) {
        responseBuffer.next(length)
    } else {
        HexString.empty
    }

    return tag to value
}
