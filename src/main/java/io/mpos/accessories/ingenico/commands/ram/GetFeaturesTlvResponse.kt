/*
 * Builds terminal variables from parsed TLV items by taking the first value of each of four tags.
 * Missing versions default to empty hex and a missing sequence counter defaults to zero. An empty
 * list gives the shared empty variables.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Sydatra
import io.mpos.util.HexString

data class GetFeaturesTlvResponse(val variables: TerminalVariables) : Response {

    companion object {
        fun from(tlvItems: List<TlvItem>): GetFeaturesTlvResponse {
            // A non-empty list that holds none of the four tags still takes this branch, so its
            // first field is null rather than empty.
            if (tlvItems.isNotEmpty()) {
                // This value has no default, so it stays null when the tag is absent.
                val terminalStartTransactionSupplementalTlv = Sydatra.TerminalStartTransactionSupplementalTlv.firstValueIn(tlvItems)
                val terminalConfigurationVersion = Sydatra.TerminalConfigurationVersion.firstValueIn(tlvItems) ?: HexString.empty
                val terminalResourcesVersion = Sydatra.TerminalResourcesVersion.firstValueIn(tlvItems) ?: HexString.empty
                val transactionSequenceCounter = Emv.TransactionSequenceCounter.firstValueIn(tlvItems) ?: 0L

                val variables = TerminalVariables(terminalStartTransactionSupplementalTlv,
                        terminalConfigurationVersion,
                        terminalResourcesVersion,
                        transactionSequenceCounter)
                return GetFeaturesTlvResponse(variables)
            }
            return GetFeaturesTlvResponse(GetFeaturesTlvCommand.emptyTerminalVariables)
        }
    }
}
