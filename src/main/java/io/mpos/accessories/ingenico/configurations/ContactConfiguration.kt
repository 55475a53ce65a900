/*
 * Holds contact EMV settings for one AID, with a default TLV list built from the terminal
 * capabilities and the three action codes.
 */
package io.mpos.accessories.ingenico.configurations

import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString

/**
 * The default tlvData reads earlier constructor parameters, so a caller-supplied list replaces it
 * entirely and those values then remain only as properties; the default floor limit is zero.
 */
data class ContactConfiguration (
        val aid: HexString,
        val applicationVersion: HexString,
        val terminalCapabilities: HexString,
        val tacDefault: HexString,
        val tacDenial: HexString,
        val tacOnline: HexString,
        val tlvData: Collection<TlvItem> = listOf(
                Emv.TerminalType.tlvAttendedOfflineWithOnlineCapability(),
                Emv.TerminalCapabilities.tlv(terminalCapabilities),
                Emv.AdditionalTerminalCapabilities.tlvGenericIngenico(),
                Ingenico.TerminalActionCodeDefault.tlvFromValue(tacDefault),
                Ingenico.TerminalActionCodeDenial.tlvFromValue(tacDenial),
                Ingenico.TerminalActionCodeOnline.tlvFromValue(tacOnline),
                Emv.TerminalFloorLimit.tlvFromValue(0))
)
