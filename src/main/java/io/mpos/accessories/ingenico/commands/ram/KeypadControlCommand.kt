/*
 * Asks the terminal to take a PIN entry for an amount and locale, and returns the resulting PIN
 * block and KSN. serialize wraps the payload from buildPinBlockData in an APDU. A success reply is
 * cut into a PIN block and a KSN. Timeout and cancel status words become a Cancel result rather
 * than an error.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.shared.transactions.Amount
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toBcdHexString
import io.mpos.util.toBytes
import io.mpos.util.toByte
import io.mpos.util.toByteArray
import io.mpos.util.toHexString

/**
 * Amount and locale are the only inputs that change the payload; every other field is fixed.
 */
data class KeypadControlCommand(private val amount: Amount, private val locale: SdkLocale) : RamBaseCommand<KeypadControlResponse>() {

    private val commandName = "KeypadControlCommand"

    override val name: String get() = commandName

    override fun serialize(): HexString {
        val apduCommand = ApduCommand(0xFF.toByte(), 0x08.toByte(), 0x00.toByte(), 0x09.toByte(), buildPinBlockData())
        return ApduSerializer(true).serialize(apduCommand).toHexString()
    }

    private fun buildPinBlockData(): ByteArray {
        // The amount goes into four bytes and is clamped, so any value of Int.MAX_VALUE or more is
        // sent as 7FFFFFFF. Currency ISO number and exponent are BCD-encoded and fitted to lengths
        // 2 and 1 by stringAdjustedToLength.
        val dataHex =
                hex("") +
                hex("00") + // Pin block format
                hex("00000001") + // Master Key ID
                hex("00000000") + // Key Set ID
                hex("FFFFFFFFFFFF") + // IPEK needs to be FF's
                amount.currency.isoNumber.toBcdHexString().stringAdjustedToLength(2) +
                amount.currency.exponent.toBcdHexString().stringAdjustedToLength(1) +
                (if (amount.asNumber() >= Int.MAX_VALUE) hex("7FFFFFFF") else (amount.asNumber().toByteArray(4).toHexString())) +
                hex("00") + // Transaction type (for TLV) needs to be 00
                hex("00") + // Card Type (2 bytes)
                hex("00")

        // The locale's language code is appended twice, each time followed by 0276.
        return (dataHex + locale.languageIso639Code + hex("0276") + locale.languageIso639Code + hex("0276")).toBytes()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<KeypadControlResponse> {
        // An empty reply is checked first so it gets its own message. A reply shorter than
        // PIN_BLOCK_LENGTH + KSN_LENGTH, for example 17 units, fails as not enough data.
        if (responseData.isEmpty()) {
            return createAccessoryError("Empty response", responseData)
        } else if (responseData.length < PIN_BLOCK_LENGTH + KSN_LENGTH) {
            return createAccessoryError("Not enough data in response")
        }

        // With 18 units of data, the first 8 become the PIN block and the next 10 the KSN.
        val (pinBlockData, restDataBuffer) = responseData.splitFromStart(PIN_BLOCK_LENGTH)
        // Any data after the KSN is ignored.
        val (ksnData, _) = restDataBuffer.splitFromStart(KSN_LENGTH)
        return Result.success(KeypadControlResponse.Success(pinBlockData, ksnData))
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<KeypadControlResponse> {
        // Timeout and both cancel codes become a successful Cancel, not an error. Application
        // cancel is reported as UserCanceled. Other codes become accessory errors.
        return when (sw1sw2) {
            IngenicoResponseCode.timeout -> Result.success(KeypadControlResponse.Cancel(AccessoryCardProcessingModule.PinCancelReason.Timeout))
            IngenicoResponseCode.cancelled -> Result.success(KeypadControlResponse.Cancel(AccessoryCardProcessingModule.PinCancelReason.UserCanceled))
            IngenicoResponseCode.cancelledByApplication -> Result.success(KeypadControlResponse.Cancel(AccessoryCardProcessingModule.PinCancelReason.UserCanceled))
            else -> super.createAccessoryError(responseData, sw1sw2)
        }
    }

    companion object {
        /**
         * Both lengths are counted in the units of HexString.length and splitFromStart, and
         * together give the minimum reply length of 18.
         */
        const val PIN_BLOCK_LENGTH = 8
        const val KSN_LENGTH = 10
    }
}
