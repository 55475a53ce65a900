/*
 * Builds a command that asks the PIN pad to wait for a card insert, card swipe or key press, and
 * parses the event it reports. serialize puts the chosen events into P2 as a bit mask and the
 * timeout, in milliseconds, into the data field. handleSuccessfulResponse reads the leading type
 * byte and hands the rest to one parser per event. A swipe reply is read as blocks of status,
 * length and data, and only the second block's data is returned, as ASCII digits.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.logging.kLog
import io.mpos.platform.string.formatLong
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toByte
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import kotlin.time.Duration

/**
 * By default it listens for all three events and uses the largest timeout that fits in two bytes.
 */
data class WaitForEventCommand(
    private val events: Set<Event> = setOf(Event.CardInsert, Event.CardSwipe, Event.KeyPress),
    private val timeout: Duration = maxTimeout,
) : RamBaseCommand<DetectCardResponse>() {

    override val name = "WaitForEventCommand"

    override fun serialize(): HexString {
        val commandApdu = ApduCommand(
            cla = 0xFF.toByte(),
            ins = 0xC.toByte(),
            p1 = 0.toByte(),
            p2 = eventFlags,
            data = encodeTimeout().toBytes(),
        )

        val serializedApdu = ApduSerializer(true).serialize(commandApdu)
        return serializedApdu.toHexString()
    }

    private val eventFlags: Byte
        get() = events.fold(0) { result, event -> result or event.bitFlag.toInt() }.toByte()

    private fun encodeTimeout(): HexString {
        // Formats the clamped timeout as four uppercase hex digits, which become two data bytes;
        // 30 s = 30000 ms = "7530".
        return formatLong("%04X", clampedTimeout.inWholeMilliseconds).toHexString()!!
    }

    private val clampedTimeout: Duration
        get() {
            // Timeouts above the two-byte limit are logged and replaced by the limit, so the
            // encoding never exceeds four digits.
            return if (timeout > maxTimeout) {
                kLog.error(name, "Timeout limit exceeded! Must be <= 65535")
                maxTimeout
            } else {
                timeout
            }
        }

    override fun handleSuccessfulResponse(responseData: HexString): Result<DetectCardResponse> {
        if (responseData.isEmpty()) {
            return createAccessoryError("DetectCardResponse is empty!", responseData)
        }

        // The first byte names the event type, and the rest is that event's payload.
        val (dataType, data) = responseData.splitFromStart(1)

        return when (dataType) {
            hex("01") -> parseCardInsert(data)
            hex("02") -> parseTrack(data)
            hex("04") -> parseKeyPress(data)
            else -> createAccessoryError("Unknown dataType = $dataType", responseData)
        }
    }

    override fun handleErrorResponse(
        responseData: HexString,
        sw1sw2: ResponseCode,
    ): Result<DetectCardResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    private fun parseTrack(track: HexString): Result<DetectCardResponse> {
        return if (track.length >= 9) {
            parseTrackResult(track).mapValue { DetectCardResponse.Swiped(it) }
        } else {
            createAccessoryError(
                "Track data is malformed, length = ${track.length} (expected >= 9)",
                track,
            )
        }
    }

    private fun parseKeyPress(bytes: HexString): Result<DetectCardResponse> {
        // A key press must carry exactly one byte, the key value.
        return if (bytes.length == 1) {
            Result.success(DetectCardResponse.KeyPressed(bytes.toBytes().first()))
        } else {
            createAccessoryError("Key value is not a byte", bytes)
        }
    }

    private fun parseCardInsert(bytes: HexString): Result<DetectCardResponse> {
        // A card insert must carry no payload.
        return if (bytes.isEmpty()) {
            Result.success(DetectCardResponse.Inserted)
        } else {
            createAccessoryError("Received unexpected data for a card insert event", bytes)
        }
    }

    private fun parseTrackResult(bytes: HexString): Result<HexString> {
        // The first track block is skipped; only the second (track 2) is used.
        val (_, infoBytes) = splitTrackInfo(bytes)
        val (info, _) = splitTrackInfo(infoBytes)

        // Any status other than 00 is turned into an error by createTrackStatusError.
        if (info.status != hex("00")) {
            return createTrackStatusError(info.status, bytes)
        }

        return Result.success(toAsciiDigits(info.data))
    }

    private fun toAsciiDigits(bytes: HexString): HexString {
        // Each byte has the code of '0' added, so 0x05 becomes 0x35, the ASCII character '5'.
        val digits = bytes.toBytes().map { it + '0'.code }.map { it.toByte() }
        return digits.toByteArray().toHexString()
    }

    private fun createTrackStatusError(
        status: HexString,
        debugData: HexString,
    ): Result.Error {
        val message = when (status) {
            hex("01") -> "Track2 read error"
            hex("02") -> "The card did not have any data on track2"
            hex("03") -> "Track2 not supported byt PIN pad"
            else -> "Unknown status ($status)"
        }
        return createAccessoryError(message, debugData)
    }

    private fun splitTrackInfo(bytes: HexString): Pair<TrackInfo, HexString> {
        val (status, afterStatus) = bytes.splitFromStart(1)
        val (length, afterLength) = afterStatus.splitFromStart(2)
        // The data length comes from the two-byte field, so with 00 25 the next 37 units are taken
        // as data.
        val (hexData, remaining) = afterLength.splitFromStart(parseLength(length))
        return TrackInfo(status, hexData) to remaining
    }

    private fun parseLength(bytes: HexString): Int {
        val (highByte, lowByte) = bytes.toBytes().map { it.toInt() }
        // Reads the two length bytes big-endian: 0x01, 0x02 gives (1 shl 8) or 2 = 258.
        return highByte shl 8 or lowByte
    }

    /**
     * Each event's bitFlag is a distinct bit, so any set of events can be combined into the single
     * P2 byte.
     */
    enum class Event(
        val bitFlag: Byte,
    ) {
        CardInsert(0x01),
        CardSwipe(0x02),
        KeyPress(0x04)
    }

    private data class TrackInfo(
        val status: HexString,
        val data: HexString,
    )
}
