/*
 * Supplies one fixed terminal setup through the ConfigurationFactory properties. It covers the
 * start-transaction parameters, five contact and five contactless AID configurations, one Visa
 * payment-system-specific data command and a public key command for each entry of KeysLive.all.
 * The private configuration vals are built once, when the object is first used, and are then only
 * read. aidCommands wraps each of them in SubmitAidCommand.contact or
 * SubmitAidCommand.contactless, so callers only ever read the four overridden properties.
 */
package io.mpos.accessories.ingenico.configurations.values

import io.mpos.accessories.ingenico.commands.ram.SubmitAidCommand
import io.mpos.accessories.ingenico.commands.ram.SubmitPaymentSystemSpecificDataCommand
import io.mpos.accessories.ingenico.commands.ram.SubmitPublicKeyCommand
import io.mpos.accessories.ingenico.configurations.ConfigurationFactory
import io.mpos.accessories.ingenico.configurations.ContactConfiguration
import io.mpos.accessories.ingenico.configurations.ContactlessConfiguration
import io.mpos.accessories.ingenico.configurations.StartTransactionConfiguration
import io.mpos.accessories.ingenico.configurations.schemes.AmericanExpressContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.MastercardContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.VisaContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.VisaPaymentSystemSpecificTlvs
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.transactions.Aid
import io.mpos.shared.transactions.Rid
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.AmericanExpress
import io.mpos.tlv.references.Emv
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * English configuration for "live" transactions: start transaction parameters, contact and contactless AIDs,
 * payment system specific data and the public keys for EMV transactions.
 */
object ConfigurationFactoryEnglishLive : ConfigurationFactory {

    /**
     * Sets terminal country code 826 with the English locale and a four-byte contactless limit of
     * hex 99999999. The same offlinePinAndSignature capability value appears here and in every
     * configuration below, so changing terminal capabilities means editing each entry.
     */
    override val startTransaction =
        StartTransactionConfiguration(
            terminalCountryCode = 826L,
            locale = SdkLocale.english,
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
            contactlessTransactionLimit = hex("99999999")
        )

    /**
     * visaContact and visaElectronContact are identical except for the aid. In both, tacDefault
     * and tacOnline differ only in their fourth byte (A8 against F8).
     */
    private val visaContact =
        ContactConfiguration(
            tacDefault = hex("584000A800"),
            tacDenial = hex("0010000000"),
            tacOnline = hex("584000F800"),
            aid = Aid.Visa.aid,
            applicationVersion = hex("0096"),
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value
        )

    private val visaElectronContact =
        ContactConfiguration(
            tacDefault = hex("584000A800"),
            tacDenial = hex("0010000000"),
            tacOnline = hex("584000F800"),
            aid = Aid.VisaElectron.aid,
            applicationVersion = hex("0096"),
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value
        )

    /**
     * mastercardContact and maestroContact differ only in the aid and in tacDenial. Their default
     * and online TACs are equal to each other, unlike the Visa entries.
     */
    private val mastercardContact =
        ContactConfiguration(
            tacDefault = hex("F45080800C"),
            tacDenial = hex("0000000000"),
            tacOnline = hex("F45080800C"),
            aid = Aid.Mastercard.aid,
            applicationVersion = hex("0002"),
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value
        )

    private val maestroContact =
        ContactConfiguration(
            tacDefault = hex("F45080800C"),
            tacDenial = hex("0000800000"),
            tacOnline = hex("F45080800C"),
            aid = Aid.Maestro.aid,
            applicationVersion = hex("0002"),
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value
        )

    /**
     * These three TAC values are repeated in amexContactless, so a change here needs the same
     * change there to keep contact and contactless Amex consistent.
     */
    private val amexContact =
        ContactConfiguration(
            tacDefault = hex("DC50FC9800"),
            tacDenial = hex("0010000000"),
            tacOnline = hex("DE00FC9800"),
            aid = Aid.AmericanExpress.aid,
            applicationVersion = hex("0001"),
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value
        )

    /**
     * Unlike the contactless configurations, which pass the tlv object, this command needs a hex
     * string: the TLV items are serialized to bytes, then converted to hex. Its limits (FFFFFFFF
     * and 3001, which is 0xBB9) match visaContactless, so change both together.
     */
    private val visaPaymentSpecific =
    SubmitPaymentSystemSpecificDataCommand(
        rid = Rid.Visa,
        tlvData =
        VisaPaymentSystemSpecificTlvs(transactionLimit = hex("FFFFFFFF"),
                cvmRequiredLimit = 3001.toHexString(4),
                terminalTransactionQualifiers = hex("32A04000")).tlv.serialize().toHexString()
    )

    /**
     * visaContactless and visaElectronContactless are the same except for the aid. Each builds its
     * own VisaContactlessTlvs with default arguments.
     */
    private val visaContactless =
        ContactlessConfiguration(
            aid = Aid.Visa.aid,
            applicationVersion = hex("0096"),
            cvmRequiredLimit = 3001.toHexString(4),
            transactionLimit = hex("FFFFFFFF"),
            terminalCapabilities =
            Emv.TerminalCapabilities.offlinePinAndSignature().value,
            tlvData =
            VisaContactlessTlvs().tlv
        )

    /**
     * This entry shares all values with visaContactless except the aid. Scheme-specific
     * contactless data comes from that default VisaContactlessTlvs instance.
     */
    private val visaElectronContactless =
        ContactlessConfiguration(
            aid = Aid.VisaElectron.aid,
            applicationVersion = hex("0096"),
            cvmRequiredLimit = 3001.toHexString(4),
            transactionLimit = hex("FFFFFFFF"),
            terminalCapabilities =
            Emv.TerminalCapabilities.offlinePinAndSignature().value,
            tlvData =
            VisaContactlessTlvs().tlv
        )

    /**
     * Differs from mastercardContactless only in the online and default action codes,
     * terminalRiskManagementData and cvmCapabilityCvmRequired (00 here, 20 there). 3000 is 0xBB8,
     * left-padded by toHexString(4). transactionLimitOdcvm is 2,000,000,000, which is 0x77359400,
     * left-padded to six bytes.
     */
    private val maestroContactless =
        ContactlessConfiguration(
            aid = Aid.Maestro.aid,
            applicationVersion = hex("0002"),
            cvmRequiredLimit = 3000.toHexString(4),
            transactionLimit = hex("FFFFFFFE"),
            terminalCapabilities =
            Emv.TerminalCapabilities.offlinePinAndSignature().value,
            tlvData =
            MastercardContactlessTlvs(
                terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
                tacDenial = hex("0000000000"),
                tacOnline = hex("F45004800C"),
                tacDefault = hex("F45004800C"),
                terminalRiskManagementData = hex("0C1A800000000000"),
                cvmCapabilityCvmRequired = hex("00"),
                cvmCapabilityNoCvmRequired = hex("08"),
                transactionLimitOdcvm = 2_000_000_000.toHexString(6)).tlv
        )

    /**
     * The cvmRequiredLimit is 3000 (0xBB8), one less than the 3001 used by the Visa and Amex
     * entries. The transactionLimit is FFFFFFFE rather than FFFFFFFF, and the same terminal
     * capabilities are passed both to the configuration and inside the TLVs.
     */
    private val mastercardContactless =
        ContactlessConfiguration(
            aid = Aid.Mastercard.aid,
            applicationVersion = hex("0002"),
            cvmRequiredLimit = 3000.toHexString(4),
            transactionLimit = hex("FFFFFFFE"),
            terminalCapabilities =
            Emv.TerminalCapabilities.offlinePinAndSignature().value,
            tlvData =
            MastercardContactlessTlvs(
                terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
                tacDenial = hex("0000000000"),
                tacOnline = hex("F45084800C"),
                tacDefault = hex("F45084800C"),
                terminalRiskManagementData = hex("2C3A800000000000"),
                cvmCapabilityCvmRequired = hex("20"),
                cvmCapabilityNoCvmRequired = hex("08"),
                transactionLimitOdcvm = 2_000_000_000.toHexString(6)).tlv
        )

    /**
     * applicationVersion is 0000 here but 0001 in amexContact. The TACs copy amexContact's values,
     * and reader capabilities come from the AmericanExpress enhanced-capabilities builder rather
     * than the Emv terminal capabilities.
     */
    private val amexContactless =
            ContactlessConfiguration(
                    aid = Aid.AmericanExpress.aid,
                    applicationVersion = hex("0000"),
                    cvmRequiredLimit = 3001.toHexString(4),
                    transactionLimit = hex("FFFFFFFF"),
                    terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
                    tlvData = AmericanExpressContactlessTlvs(
                         tacDenial = hex("0010000000"),
                         tacOnline  = hex("DE00FC9800"),
                         tacDefault = hex("DC50FC9800"),
                         enhancedContactlessReaderCapabilities = AmericanExpress.EnhancedContactlessReaderCapabilities.offlinePinsAndSignature().value
                    ).tlv)

    /**
     * Maps each key in KeysLive.all to one capkey command, preserving that list's order. If
     * KeysLive.all is empty, no public keys are submitted.
     */
    override val publicKeyCommands: List<SubmitPublicKeyCommand> =
        KeysLive.all.map { SubmitPublicKeyCommand.capkey(it) }

    /**
     * Only Visa gets a separate payment-system-specific command. The other schemes carry their
     * extra data in the tlvData of their contactless configuration.
     */
    override val paymentSpecificCommands: List<SubmitPaymentSystemSpecificDataCommand> =
        listOf(visaPaymentSpecific)

    /**
     * The order is all five contact AIDs first, then the five contactless ones. Maestro follows
     * Mastercard in the contact part but precedes it in the contactless part. A configuration
     * defined above but left out of this list is never submitted.
     */
    override val aidCommands: List<SubmitAidCommand> =
        listOf(
            SubmitAidCommand.contact(visaContact),
            SubmitAidCommand.contact(visaElectronContact),
            SubmitAidCommand.contact(mastercardContact),
            SubmitAidCommand.contact(maestroContact),
            SubmitAidCommand.contact(amexContact),

            SubmitAidCommand.contactless(visaContactless),
            SubmitAidCommand.contactless(visaElectronContactless),
            SubmitAidCommand.contactless(maestroContactless),
            SubmitAidCommand.contactless(mastercardContactless),
            SubmitAidCommand.contactless(amexContactless))
}
