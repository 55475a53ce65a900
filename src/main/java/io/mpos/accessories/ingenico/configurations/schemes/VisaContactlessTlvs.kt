/*
 * Holds the Visa contactless TLV list, which has only the three random-selection entries, each
 * built with zero() when an instance is created.
 */
package io.mpos.accessories.ingenico.configurations.schemes

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.Ingenico

class VisaContactlessTlvs {

    val tlv: List<TlvPrimitiveItem> = listOf(
            // Random Selection
            Ingenico.ThresholdForRandomSelection.zero(),
            Ingenico.TargetPercentageForRandomSelection.zero(),
            Ingenico.MaximumTargetPercentageForRandomSelection.zero()
    )

}
