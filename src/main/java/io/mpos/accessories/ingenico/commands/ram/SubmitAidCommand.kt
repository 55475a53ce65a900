/*
 * Builds the reader command that loads one application (AID) entry, for either contact or
 * contactless use, and returns only success or failure. The companion factories map a
 * configuration onto the constructor and fill in fixed defaults. serialize() then turns the fields
 * into an APDU, and the response handlers are called afterwards with the reply.
 * buildDataElements() fixes the byte order of the fields, and the chosen Type decides both P2 and
 * whether the contactless fields appear.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.accessories.ingenico.configurations.ContactConfiguration
import io.mpos.accessories.ingenico.configurations.ContactlessConfiguration
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.tlv.items.serialize
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toByteArray
import io.mpos.util.toBytes
import io.mpos.util.toHexString

/**
 * Fields are laid out on the wire in declaration order, and the four contactless fields default to
 * null, which leaves them out of the payload entirely.
 */
data class SubmitAidCommand(
        val type: Type,
        val aid: HexString,
        val applicationVersion: HexString,
        val minApplicationVersion: HexString,
        val priorityIndex: Int,
        val applicationSelectionFlags: HexString,
        val contactlessFloorLimit: HexString? = null,
        val contactlessCvmLimit: HexString? = null,
        val contactlessTransactionLimit: HexString? = null,
        val contactlessTerminalCapabilities: HexString? = null,
        val tlvData: HexString = HexString.empty) : RamBaseCommand<EmptyResponse>() {
    private val commandName = "SubmitAidCommand"
    /**
     * Leading tag element of the data list, derived from the integer 1.
     */
    private val aidTag = 1.toHexString()

    /**
     * Each type carries the APDU's P2 byte, so both kinds of AID entry share the same CLA, INS and
     * P1.
     */
    enum class Type(val p2: Byte) {
        Contactless32bit(0x02.toByte()),
        ContactWithTlvData(0x03.toByte())
    }

    companion object {
        /**
         * Fixes the minimum version at 0000, the priority at 0, the selection flags at 05 and the
         * floor limit at 00000000, while the CVM limit, transaction limit and capabilities come
         * from the configuration.
         */
        fun contactless(configuration: ContactlessConfiguration): SubmitAidCommand =
                SubmitAidCommand(
                        Type.Contactless32bit,
                        configuration.aid,
                        configuration.applicationVersion,
                        hex("0000"),
                        0,
                        hex("05"),
                        hex("00000000"),
                        configuration.cvmRequiredLimit,
                        configuration.transactionLimit,
                        configuration.terminalCapabilities,
                        configuration.tlvData.serialize().toHexString()
                )

        /**
         * Passes null for all four contactless fields, so the contact payload goes straight from
         * the selection flags to the TLV block.
         */
        fun contact(configuration: ContactConfiguration): SubmitAidCommand =
                SubmitAidCommand(
                        Type.ContactWithTlvData,
                        configuration.aid,
                        configuration.applicationVersion,
                        hex("0000"),
                        0,
                        hex("05"),
                        null,
                        null,
                        null,
                        null,
                        configuration.tlvData.serialize().toHexString()
                )
    }

    override val name: String get() = commandName

    override fun serialize(): HexString {
        // data elements, followed by the TLV data prefixed with its two-byte length
        val bs = (buildDataElements().toBytes() +
                tlvData.length.toByteArray(2) +
                tlvData.toBytes())
        // CLA FF, INS 81 and P1 00 are fixed, and only P2 varies with type.
        val command = ApduCommand(
                0xFF.toByte(),
                0x81.toByte(),
                0x00.toByte(),
                type.p2,
                bs)
        return ApduSerializer(useTwoBytesForLength = true).serialize(command).toHexString()
    }
    
    /**
     * The list order is the wire order: tag, AID length, AID, version, minimum version, priority,
     * flags, then the optional contactless limits and capabilities. listOfNotNull drops the null
     * fields, so a contact command yields seven elements and a contactless one yields eleven. Each
     * value passes through validate with a size argument, and only the AID takes a range, 1 to 16.
     */
    private fun buildDataElements(): List<HexString> {
        // The AID is validated first so that the length element is computed from the validated
        // value.
        val validAid = aid.validate(1, 16)
        return listOfNotNull(
                aidTag.validate(1),
                validAid.length.toHexString().validate(1),
                validAid,
                applicationVersion.validate(2),
                minApplicationVersion.validate(2),
                priorityIndex.toHexString().validate(1),
                applicationSelectionFlags.validate(1),
                contactlessFloorLimit?.validate(4),
                contactlessCvmLimit?.validate(4),
                contactlessTransactionLimit?.validate(4),
                contactlessTerminalCapabilities?.validate(3)
        )
    }

    /**
     * Any success status maps to EmptyResponse, and the reply data is ignored.
     */
    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> =
            Result.success(EmptyResponse)

    /**
     * Error statuses go to createAccessoryError together with the reply data.
     */
    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> =
            createAccessoryError(responseData, sw1sw2)
}
