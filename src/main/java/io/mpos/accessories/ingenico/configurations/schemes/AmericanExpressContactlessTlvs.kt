/*
 * Builds the ordered list of TLV items the Ingenico reader gets for American Express contactless.
 * The random-selection, generic and reader-capability entries come from argument-free factories.
 * The caller supplies the three terminal action codes and the enhanced contactless reader
 * capabilities. The list is assembled in init and read through tlv; the class keeps nothing else.
 */
package io.mpos.accessories.ingenico.configurations.schemes

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.AmericanExpress
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString

/**
 * The parameters are plain constructor arguments, not properties, so they are read only while init
 * builds the list; a different configuration needs a new instance.
 */
class AmericanExpressContactlessTlvs(
        tacDenial: HexString,
        tacOnline: HexString,
        tacDefault: HexString,
        enhancedContactlessReaderCapabilities: HexString
) {

    /**
     * Has no initializer, so init must assign it exactly once, or the class will not compile.
     */
    val tlv: List<TlvPrimitiveItem>

    init {
        // listOf returns a read-only List, so callers cannot add or remove entries through tlv.
        tlv = listOf(
                // Random Selection
                Ingenico.ThresholdForRandomSelection.zero(),
                Ingenico.TargetPercentageForRandomSelection.zero(),
                Ingenico.MaximumTargetPercentageForRandomSelection.zero(),

                // Generic
                Emv.TerminalType.tlvAttendedOfflineWithOnlineCapability(),
                Emv.AdditionalTerminalCapabilities.tlvGenericIngenico(),
                Ingenico.DefaultDDol.defaultAmericanExpress(),
                Ingenico.UnpredictableNumberRange.default(),

                // Controls
                Ingenico.TerminalActionCodeDenial.tlvFromValue(tacDenial),
                Ingenico.TerminalActionCodeOnline.tlvFromValue(tacOnline),
                Ingenico.TerminalActionCodeDefault.tlvFromValue(tacDefault),

                // Scheme specific - Generic
                AmericanExpress.ContactlessReaderCapabilities.emvAndMagstripeNoCvmRequired(),
                AmericanExpress.EnhancedContactlessReaderCapabilities.tlvFromValue(enhancedContactlessReaderCapabilities)
        )
    }

}
