package io.mpos.accessories.ingenico.configurations

import io.mpos.platform.string.SdkLocale
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.items.tlvItem
import io.mpos.tlv.references.Emv
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * Device specific configuration containing information that describe
 * the transaction being started.
 *
 * @property terminalCountryCode terminal country code used by the Device.
 * @property locale locale whose ISO 639 language code is sent to the Device.
 * @property terminalCapabilities information about capabilities of currently used terminal.
 * @property contactlessTransactionLimit maximum limit for contactless transactions.
 */
data class StartTransactionConfiguration(
    val terminalCountryCode: Long,
    val locale: SdkLocale,
    val terminalCapabilities: HexString,
    val contactlessTransactionLimit: HexString,
) {

    /**
     * Encodes the four values as consecutive TLV items and returns them as one hex string. The
     * locale's ISO 639 language code goes under tag DF12 and the contactless limit under DF65.
     */
    fun toHexString(): HexString {
        // List order fixes the byte order of the output.
        return listOf<TlvItem>(
            Emv.TerminalCountryCode.tlvFromValue(terminalCountryCode),
            Emv.TerminalCapabilities.tlv(terminalCapabilities),
            tlvItem("DF12".hex(), locale.languageIso639Code),
            tlvItem("DF65".hex(), contactlessTransactionLimit),
        ).serialize().toHexString()
    }
}
