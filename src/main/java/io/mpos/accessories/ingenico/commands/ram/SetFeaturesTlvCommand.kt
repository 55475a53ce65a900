/*
 * Builds the APDU FF 00 09 00 that writes terminal variables as a sequence of TLV items, and
 * interprets the reply as EmptyResponse or an accessory error. The items are built once, when the
 * command is created from TerminalVariables. serialize then concatenates them in list order into
 * the data field, with a two-byte length field.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.apdu.ApduCommand
import io.mpos.apdu.ApduSerializer
import io.mpos.shared.Result
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Sydatra
import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.toHexString

data class SetFeaturesTlvCommand(
    val variables: TerminalVariables
) : RamBaseCommand<EmptyResponse>() {

    /**
     * Because TerminalVariables is interpolated, the name changes with the values being sent and
     * is not a fixed label.
     */
    override val name: String = "SetFeaturesTlvCommand($variables)"

    /**
     * listOfNotNull drops the supplemental item when startTransactionSupplementalTlv is null, so
     * the list holds three or four items. Configuration version, resources version and transaction
     * sequence counter are always present, in that order.
     */
    private val items: List<TlvPrimitiveItem> = listOfNotNull(
        variables.startTransactionSupplementalTlv?.let {
            Sydatra.TerminalStartTransactionSupplementalTlv.tlvFromValue(it)
        },
        Sydatra.TerminalConfigurationVersion.tlvFromValue(variables.terminalConfigurationVersion),
        Sydatra.TerminalResourcesVersion.tlvFromValue(variables.resourcesVersion),
        Emv.TransactionSequenceCounter.tlvFromValue(variables.transactionSequenceCounter)
    )

    override fun serialize(): HexString {
        return ApduSerializer(useTwoBytesForLength = true).serialize(ApduCommand(
            cla = b(0xFF),
            ins = b(0x00),
            p1 = b(0x09),
            p2 = b(0x00),
            data = items.serialize()
        )).toHexString()
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
