/*
 * Builds the JCB contactless TLV list from preset entries and six caller values: the three
 * terminal action codes, merchant name and location, combination options and terminal interchange
 * profile. The list is built once per instance in init and exposed as tlv.
 */
package io.mpos.accessories.ingenico.configurations.schemes

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString

/**
 * merchantNameAndLocation is a plain String, unlike the other HexString parameters, and goes only
 * to Emv.MerchantNameAndLocation.tlvFromValue.
 */
class JcbContactlessTlvs(
        tacDenial: HexString,
        tacOnline: HexString,
        tacDefault: HexString,
        merchantNameAndLocation: String,
        combinationOptions: HexString,
        terminalInterchangeProfile: HexString
) {

    val tlv: List<TlvPrimitiveItem>

    init {
        // JCB-specific threshold and target-percentage entries are added after the three generic
        // random-selection entries, and those also use zero(). The acquirer identifier uses
        // default() and takes no caller value.
        tlv = listOf(
                // Random Selection
                Ingenico.ThresholdForRandomSelection.zero(),
                Ingenico.TargetPercentageForRandomSelection.zero(),
                Ingenico.MaximumTargetPercentageForRandomSelection.zero(),

                // Generic
                Ingenico.TerminalActionCodeDenial.tlvFromValue(tacDenial),
                Ingenico.TerminalActionCodeOnline.tlvFromValue(tacOnline),
                Ingenico.TerminalActionCodeDefault.tlvFromValue(tacDefault),
                Emv.TerminalType.tlvAttendedOfflineWithOnlineCapability(),
                Emv.AcquirerIdentifier.default(),
                Emv.MerchantNameAndLocation.tlvFromValue(merchantNameAndLocation),

                // Scheme Specific - Generic
                Ingenico.CombinationOptions.tlvFromValue(combinationOptions),
                Ingenico.TerminalInterchangeProfile.tlvFromValue(terminalInterchangeProfile),

                // Scheme Specific - Random Selection
                Ingenico.JcbThresholdForRandomSelection.zero(),
                Ingenico.JcbTargetPercentageForRandomSelection.zero()
        )
    }

}
