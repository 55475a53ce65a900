/*
 * Supplies the China UnionPay contactless TLV set. It holds the three random-selection entries
 * built with zero() and one terminal transaction qualifiers entry built from the caller's hex
 * value.
 */
package io.mpos.accessories.ingenico.configurations.schemes

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.ChinaUnionPay
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString

class ChinaUnionPayContactlessTlvs(terminalTransactionQualifiers: HexString) {

    val tlv: List<TlvPrimitiveItem>

    init {
        // Only terminalTransactionQualifiers changes between instances; the other entries come
        // from factories that take no arguments.
        tlv = listOf(
                // Random Selection
                Ingenico.ThresholdForRandomSelection.zero(),
                Ingenico.TargetPercentageForRandomSelection.zero(),
                Ingenico.MaximumTargetPercentageForRandomSelection.zero(),

                // Scheme specific - Generic
                ChinaUnionPay.TerminalTransactionQualifiers.tlvFromValue(terminalTransactionQualifiers)
        )
    }

}
