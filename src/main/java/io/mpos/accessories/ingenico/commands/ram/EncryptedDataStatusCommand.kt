/*
 * Sends a fixed request with no data field to query the reader's encryption status, and returns
 * the key serial number with its extension. The reply's first byte gives the data mode. Only the
 * two encrypted modes lead to parseKsnResponse. Clear mode and unknown modes, as well as short
 * replies, become accessory errors.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.logging.kLog
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.isNullOrEmpty
import io.mpos.util.toAsciiString
import io.mpos.util.toByte as asByte
import io.mpos.util.toHexString

/**
 * Encrypted Data Status
 *
 *  - Request <FF 84>
 */
object EncryptedDataStatusCommand : RamBaseCommand<EncryptedDataStatusResponse>() {
    private const val commandName = "EncryptedDataStatusCommand"

    /**
     * Each mode is a single byte, compared against the first byte of the reply.
     */
    enum class DataMode(val raw: HexString) {
        Encrypted(hex("01")),
        EncryptedRelaxed(hex("03")),
        Clear(hex("00"))
    }

    override val name: String get() = commandName

    override fun serialize(): HexString {
        val apdu = ApduCommand(
                cla = 0xFF.asByte(),
                ins = 0x84.asByte(),
                p1 = 0x00.asByte(),
                p2 = 0x00.asByte()
        )
        // With addData false the APDU is sent as header bytes only.
        val serializer = ApduSerializer(addData = false)
        return serializer.serialize(apdu).toHexString()
    }

    /**
     * Progress messages are only logged. They do not change the result.
     */
    override fun processProgressMessage(responseData: HexString) {
        kLog.debug(name, responseData.toString())
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EncryptedDataStatusResponse> {
        if (responseData.isEmpty()) {
            return createAccessoryError("Empty response", responseData)
        }

        // The reply must have a mode byte and at least one more byte, or it is rejected before the
        // mode is checked.
        val (dataModeByte, payload) = responseData.splitFromStart(1)

        if (payload.isEmpty()) {
            return createAccessoryError("Not enough data in response", responseData)
        }

        return when (dataModeByte) {
            DataMode.Encrypted.raw -> parseKsnResponse(payload, responseData)
            DataMode.EncryptedRelaxed.raw -> parseKsnResponse(payload, responseData)
            DataMode.Clear.raw -> createAccessoryError("No encryption information available!", responseData)
            else -> createAccessoryError("Unknown dataMode '$dataModeByte'", responseData)
        }
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EncryptedDataStatusResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }

    /**
     * For example, a payload of one leading byte, then ASCII characters, then 00 yields the text
     * before the 00. A payload with nothing after its leading byte is an error.
     */
    private fun parseKsnResponse(payload: HexString, responseData: HexString): Result<EncryptedDataStatusResponse> {
        // The first payload byte is skipped without being read.
        val (_, ksnData) = payload.splitFromStart(1)

        if (ksnData.isEmpty()) {
            return createAccessoryError("Not enough data in response", responseData)
        }

        // The KSN field ends at the first zero byte. If no zero byte exists, all remaining bytes
        // are used.
        val pair = ksnData.splitOnFirst(hex("00")) ?: Pair(ksnData, hex(""))
        // The field's bytes are read as ASCII text, and that text is converted with toHexString to
        // form the returned value.
        val paddedKsn = pair.first.toAsciiString().toHexString()

        // If the zero byte comes first, the field is empty and an error is returned instead.
        if (paddedKsn.isNullOrEmpty()) {
            return createAccessoryError("No ksnWithExtension data available", responseData)
        }

        return Result.success(EncryptedDataStatusResponse(paddedKsn))
    }

}
