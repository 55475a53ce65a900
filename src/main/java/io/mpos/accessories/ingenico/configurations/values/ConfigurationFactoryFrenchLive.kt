/*
 * Builds the fixed set of terminal parameters and device commands that the ConfigurationFactory
 * interface exposes, with a French locale: one start-transaction configuration, one capkey command
 * per entry in KeysLive.all, a single Visa payment-system-specific data command, and ten AID
 * commands. Each card scheme gets a private ContactConfiguration that holds its TACs directly. It
 * also gets a separate ContactlessConfiguration that carries limits plus a scheme TLV set (Visa,
 * Mastercard or American Express). All values are built once, on first access, in declaration
 * order, so the three public lists come last and read the private entries declared above them.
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
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Emv.TerminalCapabilities
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * As a Kotlin object it is one shared instance whose properties are vals, so every caller gets the
 * same command lists.
 */
object ConfigurationFactoryFrenchLive : ConfigurationFactory {

    /**
     * Terminal capabilities here use the same pinsAndSignature value as every contact and
     * contactless entry in this object. The contactless limit is a hex-decoded byte value and is
     * separate from the per-AID transactionLimit fields below.
     */
    override val startTransaction = StartTransactionConfiguration(
        terminalCountryCode = 250L,
        locale = SdkLocale.french,
        terminalCapabilities = Emv.TerminalCapabilities.pinsAndSignature().value,
        contactlessTransactionLimit = "99999999".hex()
    )

    /**
     * Apart from the aid, this entry holds the same values as visaElectronContact. They are
     * separate literals, so changing a TAC here does not change Visa Electron.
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
     * Mastercard and Maestro contact entries share version 0002 but have different TACs. Their
     * contactless counterparts carry TACs inside MastercardContactlessTlvs with other values, so
     * contact and contactless risk settings are set independently.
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
     * These three TAC values are repeated as separate literals in the TLVs of amexContactless, so
     * editing one copy leaves the other unchanged.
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
     * The command takes its TLV as a hex string, so the TLV list is serialized to bytes and then
     * hex-encoded. Its cvmRequiredLimit, 3001, is the same one given to the Visa and Visa Electron
     * contactless entries.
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
     * VisaContactlessTlvs is built with its defaults. The transaction limit, CVM limit and
     * qualifiers for Visa are sent separately through visaPaymentSpecificCommand, which is keyed
     * by Rid.Visa rather than by AID.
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
     * Same values as visaContactless except the aid, and it builds its own VisaContactlessTlvs
     * instance.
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
     * Maestro is configured through the Mastercard TLV set. Terminal capabilities are passed both
     * to the configuration and inside the TLVs, and both are the same value here. CVM limit 3000
     * and transaction limit FFFFFFFE are shared with the Mastercard entry. The Visa and American
     * Express entries use FFFFFFFF.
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
     * Compared with maestroContactless, only the TACs, the risk management data and the
     * CVM-required capability byte differ, and tacDenial here is all zeros.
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
     * American Express uses applicationVersion 0000 here but 0001 on contact. Its CVM-required
     * limit of 5001 is the highest in this object, against 3001 for Visa and 3000 for Mastercard
     * and Maestro.
     */
    private val amexContactless = ContactlessConfiguration(
        aid = Aid.AmericanExpress.aid,
        applicationVersion = "0000".hex(),
        cvmRequiredLimit = 5001.toHexString(4),
        transactionLimit = "FFFFFFFF".hex(),
        terminalCapabilities = TerminalCapabilities.pinsAndSignature().value,
        tlvData = AmericanExpressContactlessTlvs(
            tacDenial = "0010000000".hex(),
            tacOnline = "DE00FC9800".hex(),
            tacDefault = "DC50FC9800".hex(),
            enhancedContactlessReaderCapabilities = "D8E00000".hex()
        ).tlv
    )

    /**
     * Maps each key configuration in KeysLive.all to one capkey command, keeping the list order.
     * An empty key list yields no public key commands.
     */
    override val publicKeyCommands = KeysLive.all.map {
        SubmitPublicKeyCommand.capkey(
            configuration = it
        )
    }

    /**
     * Visa is the only scheme with payment-system-specific data in this object. The other schemes
     * are configured through the AID commands alone.
     */
    override val paymentSpecificCommands = listOf(
        visaPaymentSpecificCommand
    )

    /**
     * Ten commands, the five contact AIDs first and then the five contactless ones. Contact and
     * contactless entries for one AID are distinct commands, so a scheme appears in each half only
     * if it has a configuration for that interface.
     */
    override val aidCommands = listOf(
        SubmitAidCommand.contact(visaContact),
        SubmitAidCommand.contact(visaElectronContact),
        SubmitAidCommand.contact(mastercardContact),
        SubmitAidCommand.contact(maestroContact),
        SubmitAidCommand.contact(amexContact),
        SubmitAidCommand.contactless(visaContactless),
        SubmitAidCommand.contactless(visaElectronContactless),
        SubmitAidCommand.contactless(maestroContactless),
        SubmitAidCommand.contactless(mastercardContactless),
        SubmitAidCommand.contactless(amexContactless)
    )

}
