/*
 * Supplies the same kind of terminal setup as ConfigurationFactoryFrenchLive, but takes public
 * keys from KeysTest and configures eight schemes instead of five. Discover and three China
 * UnionPay AIDs are added for both contact and contactless. The start-transaction settings, the
 * Visa payment-specific command and the Visa, Mastercard, Maestro and American Express contact
 * entries carry the same values as the live object. American Express contactless differs in
 * version, CVM limit and capabilities. All values are vals created once, on first access, in
 * declaration order, and the three lists at the end gather them into the commands the
 * ConfigurationFactory interface exposes.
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
import io.mpos.accessories.ingenico.configurations.schemes.ChinaUnionPayContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.DiscoverContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.MastercardContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.VisaContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.VisaPaymentSystemSpecificTlvs
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.transactions.Aid
import io.mpos.shared.transactions.Rid
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Emv.TerminalCapabilities
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * A single shared instance. Its vals do not change after initialization, so every caller receives
 * the same command lists.
 */
object ConfigurationFactoryFrenchTest : ConfigurationFactory {

    /**
     * contactlessTransactionLimit is a decoded hex byte value, separate from the transactionLimit
     * each contactless AID entry sets for itself.
     */
    override val startTransaction = StartTransactionConfiguration(
        terminalCountryCode = 250L,
        locale = SdkLocale.french,
        terminalCapabilities = Emv.TerminalCapabilities.pinsAndSignature().value,
        contactlessTransactionLimit = "99999999".hex()
    )

    /**
     * Visa and Visa Electron contact entries hold the same values apart from the aid.
     */
    private val visaContact = ContactConfiguration(
        aid = Aid.Visa.aid,
        applicationVersion = "0096".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "584000A800".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "584000F800".hex()
    )

    private val visaElectronContact = ContactConfiguration(
        aid = Aid.VisaElectron.aid,
        applicationVersion = "0096".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "584000A800".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "584000F800".hex()
    )

    /**
     * tacDenial here is all zeros while Maestro's is not. These contact TACs are not shared with
     * the TLVs of mastercardContactless, which uses its own values.
     */
    private val mastercardContact = ContactConfiguration(
        aid = Aid.Mastercard.aid,
        applicationVersion = "0002".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "F45080800C".hex(),
        tacDenial = "0000000000".hex(),
        tacOnline = "F45080800C".hex()
    )

    private val maestroContact = ContactConfiguration(
        aid = Aid.Maestro.aid,
        applicationVersion = "0002".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "F45000800C".hex(),
        tacDenial = "0000800000".hex(),
        tacOnline = "F45000800C".hex()
    )

    /**
     * The same TAC values are repeated as separate literals in the TLVs of amexContactless, so
     * editing one copy does not change the other.
     */
    private val amexContact = ContactConfiguration(
        aid = Aid.AmericanExpress.aid,
        applicationVersion = "0001".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "DC50FC9800".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "DE00FC9800".hex()
    )

    /**
     * Discover contact uses version 0001, like American Express. Its TACs appear only here,
     * because discoverContactless builds DiscoverContactlessTlvs without TAC arguments.
     */
    private val discoverContact = ContactConfiguration(
        aid = Aid.Discover.aid,
        applicationVersion = "0001".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "DC0004A000".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "FCE09CF800".hex()
    )

    /**
     * The three China UnionPay contact entries (debit, credit, quasi-credit) hold identical values
     * apart from the aid, all with version 0020. Each is its own literal set, so changing one
     * leaves the others as they are.
     */
    private val chinaUnionPayDebitContact = ContactConfiguration(
        aid = Aid.ChinaUnionPayDebit.aid,
        applicationVersion = "0020".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "D84004A800".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "D84004F800".hex()
    )

    private val chinaUnionPayCreditContact = ContactConfiguration(
        aid = Aid.ChinaUnionPayCredit.aid,
        applicationVersion = "0020".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "D84004A800".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "D84004F800".hex()
    )

    private val chinaUnionPayQuasiCreditContact = ContactConfiguration(
        aid = Aid.ChinaUnionPayQuasiCredit.aid,
        applicationVersion = "0020".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tacDefault = "D84004A800".hex(),
        tacDenial = "0010000000".hex(),
        tacOnline = "D84004F800".hex()
    )

    /**
     * The command takes its TLV as a hex string, so the TLV list is serialized to bytes and then
     * hex-encoded. Its cvmRequiredLimit, 3001, matches the Visa and Visa Electron contactless entries.
     */
    private val visaPaymentSpecificCommand = SubmitPaymentSystemSpecificDataCommand(
        rid = Rid.Visa,
        tlvData = VisaPaymentSystemSpecificTlvs(
            transactionLimit = "FFFFFFFF".hex(),
            cvmRequiredLimit = 3001.toHexString(4),
            terminalTransactionQualifiers = "36A04000".hex()
        ).tlv.serialize().toHexString(),
    )

    /**
     * VisaContactlessTlvs is built with its defaults. The Visa transaction limit, CVM limit and
     * qualifiers reach the device through visaPaymentSpecificCommand, keyed by Rid.Visa rather
     * than by AID.
     */
    private val visaContactless = ContactlessConfiguration(
        aid = Aid.Visa.aid,
        applicationVersion = "0096".hex(),
        cvmRequiredLimit = 3001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = VisaContactlessTlvs()
            .tlv
    )

    /**
     * Same values as visaContactless except the aid, with its own VisaContactlessTlvs instance.
     */
    private val visaElectronContactless = ContactlessConfiguration(
        aid = Aid.VisaElectron.aid,
        applicationVersion = "0096".hex(),
        cvmRequiredLimit = 3001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = VisaContactlessTlvs()
            .tlv
    )

    /**
     * Maestro is configured through a MastercardContactlessTlvs set whose terminal capabilities
     * repeat the configuration's own value. It shares version 0002, CVM limit 3000 and transaction
     * limit FFFFFFFE with mastercardContactless. Its TACs differ from maestroContact's.
     */
    private val maestroContactless = ContactlessConfiguration(
        aid = Aid.Maestro.aid,
        applicationVersion = "0002".hex(),
        cvmRequiredLimit = 3000.toHexString(4),
        transactionLimit = "FFFFFFFE".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = MastercardContactlessTlvs(
            terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
            tacDenial = "0000800000".hex(),
            tacOnline = "F45004800C".hex(),
            tacDefault = "F45004800C".hex(),
            terminalRiskManagementData = "4C5A800000000000".hex(),
            cvmCapabilityCvmRequired = "40".hex(),
            cvmCapabilityNoCvmRequired = "08".hex(),
            transactionLimitOdcvm = "FFFFFFFFFFFF".hex()
        ).tlv
    )

    /**
     * Differs from maestroContactless only in the TACs, the risk management data and the
     * CVM-required capability byte. Its tacDenial is all zeros.
     */
    private val mastercardContactless = ContactlessConfiguration(
        aid = Aid.Mastercard.aid,
        applicationVersion = "0002".hex(),
        cvmRequiredLimit = 3000.toHexString(4),
        transactionLimit = "FFFFFFFE".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = MastercardContactlessTlvs(
            terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
            tacDenial = "0000000000".hex(),
            tacOnline = "F45084800C".hex(),
            tacDefault = "F45084800C".hex(),
            terminalRiskManagementData = "6C7A800000000000".hex(),
            cvmCapabilityCvmRequired = "60".hex(),
            cvmCapabilityNoCvmRequired = "08".hex(),
            transactionLimitOdcvm = "FFFFFFFFFFFF".hex()
        ).tlv
    )

    /**
     * Unlike the other entries, American Express and Discover contactless advertise
     * offlinePinPlaintextAndSignature capabilities rather than pinsAndSignature. They share
     * the CVM limit 1001 with the China UnionPay contactless entries.
     */
    private val amexContactless = ContactlessConfiguration(
        aid = Aid.AmericanExpress.aid,
        applicationVersion = "0001".hex(),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.offlinePinPlaintextAndSignature().value,
        tlvData = AmericanExpressContactlessTlvs(
            tacDenial = "0010000000".hex(),
            tacOnline = "DE00FC9800".hex(),
            tacDefault = "DC50FC9800".hex(),
            enhancedContactlessReaderCapabilities = "D8E00000".hex()
        ).tlv
    )

    /**
     * No scheme-specific arguments are passed, so DiscoverContactlessTlvs supplies its defaults.
     */
    private val discoverContactless = ContactlessConfiguration(
        aid = Aid.Discover.aid,
        applicationVersion = "0001".hex(),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.offlinePinPlaintextAndSignature().value,
        tlvData = DiscoverContactlessTlvs()
            .tlv
    )

    /**
     * Each China UnionPay contactless entry builds its own ChinaUnionPayContactlessTlvs with the
     * same qualifiers value, 36C00000, which is not the 36A04000 given to Visa. The three entries
     * differ only in aid.
     */
    private val chinaUnionPayCreditContactless = ContactlessConfiguration(
        aid = Aid.ChinaUnionPayCredit.aid,
        applicationVersion = "0020".hex(),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = ChinaUnionPayContactlessTlvs(
            terminalTransactionQualifiers = "36C00000".hex()
        ).tlv
    )

    private val chinaUnionPayDebitContactless = ContactlessConfiguration(
        aid = Aid.ChinaUnionPayDebit.aid,
        applicationVersion = "0020".hex(),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = ChinaUnionPayContactlessTlvs(
            terminalTransactionQualifiers = "36C00000".hex()
        ).tlv
    )

    private val chinaUnionPayQuasiCreditContactless = ContactlessConfiguration(
        aid = Aid.ChinaUnionPayQuasiCredit.aid,
        applicationVersion = "0020".hex(),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = ChinaUnionPayContactlessTlvs(
            terminalTransactionQualifiers = "36C00000".hex()
        ).tlv
    )

    /**
     * One capkey command per entry of KeysTest.all, in the same order. An empty key list yields no
     * public key commands.
     */
    override val publicKeyCommands = KeysTest.all.map {
        SubmitPublicKeyCommand.capkey(
            configuration = it
        )
    }

    /**
     * Even with the added schemes, Visa remains the only one with payment-system-specific data.
     */
    override val paymentSpecificCommands = listOf(
        visaPaymentSpecificCommand
    )

    /**
     * Eighteen commands, the nine contact entries first and then the nine contactless ones. In the
     * contactless half, visaElectronContactless comes before visaContactless, and the China
     * UnionPay order is credit, debit, quasi-credit, whereas the contact half lists debit first.
     * These lists read the private entries above, so they must stay declared after them, because
     * object properties are initialized in declaration order.
     */
    override val aidCommands = listOf(
        SubmitAidCommand.contact(visaContact),
        SubmitAidCommand.contact(visaElectronContact),
        SubmitAidCommand.contact(mastercardContact),
        SubmitAidCommand.contact(maestroContact),
        SubmitAidCommand.contact(amexContact),
        SubmitAidCommand.contact(discoverContact),
        SubmitAidCommand.contact(chinaUnionPayDebitContact),
        SubmitAidCommand.contact(chinaUnionPayCreditContact),
        SubmitAidCommand.contact(chinaUnionPayQuasiCreditContact),
        SubmitAidCommand.contactless(visaElectronContactless),
        SubmitAidCommand.contactless(visaContactless),
        SubmitAidCommand.contactless(maestroContactless),
        SubmitAidCommand.contactless(mastercardContactless),
        SubmitAidCommand.contactless(amexContactless),
        SubmitAidCommand.contactless(discoverContactless),
        SubmitAidCommand.contactless(chinaUnionPayCreditContactless),
        SubmitAidCommand.contactless(chinaUnionPayDebitContactless),
        SubmitAidCommand.contactless(chinaUnionPayQuasiCreditContactless)
    )

}
