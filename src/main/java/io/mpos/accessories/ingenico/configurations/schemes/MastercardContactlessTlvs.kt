/*
 * Builds the Mastercard contactless TLV list for the Ingenico reader. The entries come in the
 * listed order: three random-selection entries from zero(), then preset generic entries, then
 * eight caller-supplied values. These values are terminal capabilities, the three action codes,
 * risk management data, both CVM capability values and the on-device CVM transaction limit. init
 * builds the list once per instance, and the constructor arguments are not kept.
 */
package io.mpos.accessories.ingenico.configurations.schemes

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.tlv.references.Mastercard
import io.mpos.util.HexString

/**
 * terminalCapabilities and transactionLimitOdcvm are passed to tlv(...), and the other six
 * HexString values are passed to tlvFromValue(...). When adding a parameter, use the factory that
 * matches its entry.
 */
class MastercardContactlessTlvs(
        terminalCapabilities: HexString,
        tacDenial: HexString,
        tacOnline: HexString,
        tacDefault: HexString,
        terminalRiskManagementData: HexString,
        cvmCapabilityCvmRequired: HexString,
        cvmCapabilityNoCvmRequired: HexString,
        transactionLimitOdcvm: HexString
) {

    val tlv: List<TlvPrimitiveItem>

    init {
        // The magstripe CVM capability entries and the magstripe application version number come
        // from unused(), while the CVM capability entries that are not magstripe use the caller's
        // values. The UDOL, DDOL and TDOL entries come from default factories.
        tlv = listOf(
                // Random Selection
                Ingenico.ThresholdForRandomSelection.zero(),
                Ingenico.TargetPercentageForRandomSelection.zero(),
                Ingenico.MaximumTargetPercentageForRandomSelection.zero(),

                // Generic
                Emv.TerminalType.tlvAttendedOfflineWithOnlineCapability(),
                Emv.AdditionalTerminalCapabilities.tlvGenericIngenico(),
                Ingenico.MastercardMagstripeCvmCapabilityCvmRequired.unused(),
                Ingenico.MastercardMagstripeCvmCapabilityNoCvmRequired.unused(),
                Mastercard.MagstripeApplicationVersionNumberTerminal.unused(),
                Ingenico.MastercardDefaultUDol.default(),
                Ingenico.DefaultDDol.defaultMastercard(),
                Ingenico.DefaultTDol.defaultMastercard(),

                // Scheme Specific - Generic
                Emv.TerminalCapabilities.tlv(terminalCapabilities),
                Ingenico.TerminalActionCodeDenial.tlvFromValue(tacDenial),
                Ingenico.TerminalActionCodeOnline.tlvFromValue(tacOnline),
                Ingenico.TerminalActionCodeDefault.tlvFromValue(tacDefault),

                // Scheme Specific - PS Specific
                Mastercard.TerminalRiskManagementData.tlvFromValue(terminalRiskManagementData),
                Ingenico.MastercardCvmCapabilityCvmRequired.tlvFromValue(cvmCapabilityCvmRequired),
                Ingenico.MastercardCvmCapabilityNoCvmRequired.tlvFromValue(cvmCapabilityNoCvmRequired),
                Ingenico.MastercardContactlessTransactionLimitOdcvm.tlv(transactionLimitOdcvm)
        )
    }

}
