/*
 * Supplies a fixed English-locale terminal setup as a ConfigurationFactory: start-transaction
 * settings, public-key commands, Visa payment-system-specific data and per-scheme AID commands for
 * contact and contactless. Every value is built once, when the object is first initialized. The
 * private contact and contactless configurations exist only to be wrapped by SubmitAidCommand in
 * aidCommands. Kotlin initializes object properties in textual order, so each public list must
 * stay below the private values it reads; otherwise it would capture nulls.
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
import io.mpos.accessories.ingenico.configurations.schemes.JcbContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.MastercardContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.VisaContactlessTlvs
import io.mpos.accessories.ingenico.configurations.schemes.VisaPaymentSystemSpecificTlvs
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.transactions.Aid
import io.mpos.shared.transactions.Rid
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * Singleton holding only immutable values, so every caller shares the same configuration and
 * command instances; nothing here is recomputed per transaction.
 */
object ConfigurationFactoryEnglishTest : ConfigurationFactory {

    /**
     * The terminal capabilities come from offlinePinAndSignature, the same helper used by all
     * contact entries. The contactless limit is given as raw hex bytes rather than through
     * toHexString, so its width is whatever the string holds.
     */
    private val startTransactionConfig = StartTransactionConfiguration(
        terminalCountryCode = 826,
        locale = SdkLocale.english,
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        contactlessTransactionLimit = hex("99999999"),
    )

    /**
     * The getter returns the stored instance rather than building a new one, so repeated reads
     * yield the identical object.
     */
    override val startTransaction: StartTransactionConfiguration
        get() = startTransactionConfig

    /**
     * Builds one capkey command per entry of KeysTest.all, in that list's order; if that list is
     * empty, no key commands are produced.
     */
    override val publicKeyCommands = KeysTest.all.map { SubmitPublicKeyCommand.capkey(it) }


    /**
     * The Visa TLVs are built, serialized and turned into a hex string before being paired with
     * Rid.Visa. Its cvmRequiredLimit (3001 via toHexString(4)) and transactionLimit (FFFFFFFF)
     * match visaContactlessConfig, so changing one without the other leaves the two Visa
     * definitions disagreeing.
     */
    private val visaPaymentSpecificCommand = SubmitPaymentSystemSpecificDataCommand(
        Rid.Visa,
        VisaPaymentSystemSpecificTlvs(
            transactionLimit = hex(
                "FFFFFFFF"
            ),
            cvmRequiredLimit = 3001.toHexString(4),
            terminalTransactionQualifiers = hex("32A04000"),
        ).tlv.serialize().toHexString()
    )

    /**
     * Only Visa gets payment-system-specific data. This list must stay below
     * visaPaymentSpecificCommand so that the element is already initialized when the list is
     * built.
     */
    override val paymentSpecificCommands = listOf(visaPaymentSpecificCommand)


    /**
     * Visa and Visa Electron contact entries share every value except the AID.
     */
    private val visaContactConfig = ContactConfiguration(
        Aid.Visa.aid,
        applicationVersion = hex("0096"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("584000A800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("584000F800"),
    )

    /**
     * Identical to visaContactConfig apart from Aid.VisaElectron.
     */
    private val visaElectronContactConfig = ContactConfiguration(
        Aid.VisaElectron.aid,
        applicationVersion = hex("0096"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("584000A800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("584000F800"),
    )

    /**
     * For Mastercard contact, tacDefault and tacOnline are the same bytes; the Maestro entry below
     * differs only in tacDenial.
     */
    private val mastercardContactConfig = ContactConfiguration(
        Aid.Mastercard.aid,
        applicationVersion = hex("0002"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("F45080800C"),
        tacDenial = hex("0000000000"),
        tacOnline = hex("F45080800C"),
    )

    /**
     * Same as the Mastercard entry except tacDenial.
     */
    private val maestroContactConfig = ContactConfiguration(
        Aid.Maestro.aid,
        applicationVersion = hex("0002"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("F45080800C"),
        tacDenial = hex("0000800000"),
        tacOnline = hex("F45080800C"),
    )

    /**
     * The three American Express TAC values here reappear unchanged in
     * americanExpressContactlessConfig, so edits to one usually belong in both.
     */
    private val americanExpressContactConfig = ContactConfiguration(
        Aid.AmericanExpress.aid,
        applicationVersion = hex("0001"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("DC50FC9800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("DE00FC9800"),
    )

    /**
     * The JCB contact entry uses applicationVersion 0001, while the JCB contactless entry uses
     * 0002, and its TACs differ from the contactless ones.
     */
    private val jcbContactConfig = ContactConfiguration(
        Aid.Jcb.aid,
        applicationVersion = hex("0001"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("FC6024A800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("FC60ACF800"),
    )

    /**
     * The Discover contact entry has tacDefault and tacOnline that differ from each other, unlike
     * the Mastercard pair.
     */
    private val discoverContactConfig = ContactConfiguration(
        Aid.Discover.aid,
        applicationVersion = hex("0001"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("DC0004A000"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("FCE09CF800"),
    )

    /**
     * The three China UnionPay contact entries (debit, credit, quasi-credit) carry identical
     * values and differ only in AID.
     */
    private val chinaUnionPayDebitContactConfig = ContactConfiguration(
        Aid.ChinaUnionPayDebit.aid,
        applicationVersion = hex("0020"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("D84004A800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("D84004F800"),
    )

    private val chinaUnionPayCreditContactConfig = ContactConfiguration(
        Aid.ChinaUnionPayCredit.aid,
        applicationVersion = hex("0020"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("D84004A800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("D84004F800"),
    )

    private val chinaUnionPayQuasiCreditContactConfig = ContactConfiguration(
        Aid.ChinaUnionPayQuasiCredit.aid,
        applicationVersion = hex("0020"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        tacDefault = hex("D84004A800"),
        tacDenial = hex("0010000000"),
        tacOnline = hex("D84004F800"),
    )

    /**
     * Scheme TLVs come from VisaContactlessTlvs with its defaults and are passed as the sixth
     * positional argument after the named ones. The limits match those sent in
     * visaPaymentSpecificCommand.
     */
    private val visaContactlessConfig = ContactlessConfiguration(
        Aid.Visa.aid,
        applicationVersion = hex("0096"),
        cvmRequiredLimit = 3001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        VisaContactlessTlvs().tlv
    )

    /**
     * A copy of visaContactlessConfig except for the AID; each entry builds its own
     * VisaContactlessTlvs instance.
     */
    private val visaElectronContactlessConfig = ContactlessConfiguration(
        Aid.VisaElectron.aid,
        applicationVersion = hex("0096"),
        cvmRequiredLimit = 3001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        VisaContactlessTlvs().tlv
    )

    /**
     * Maestro shares the Mastercard TLV builder with Mastercard but uses different tacOnline,
     * tacDefault, terminalRiskManagementData and cvmCapabilityCvmRequired values. The capabilities value is given both to the
     * configuration and inside the scheme TLVs.
     */
    private val maestroContactlessConfig = ContactlessConfiguration(
        Aid.Maestro.aid,
        applicationVersion = hex("0002"),
        cvmRequiredLimit = 3000.toHexString(4),
        transactionLimit = hex("FFFFFFFE"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        MastercardContactlessTlvs(
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
            tacDenial = hex("0000000000"),
            tacOnline = hex("F45004800C"),
            tacDefault = hex("F45004800C"),
            terminalRiskManagementData = hex("0C1A800000000000"),
            cvmCapabilityCvmRequired = hex("00"),
            cvmCapabilityNoCvmRequired = hex("08"),
            transactionLimitOdcvm = 2_000_000_000.toHexString(6),
        ).tlv
    )

    /**
     * Same builder as Maestro; only tacOnline, tacDefault, terminalRiskManagementData and
     * cvmCapabilityCvmRequired differ.
     */
    private val mastercardContactlessConfig = ContactlessConfiguration(
        Aid.Mastercard.aid,
        applicationVersion = hex("0002"),
        cvmRequiredLimit = 3000.toHexString(4),
        transactionLimit = hex("FFFFFFFE"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        MastercardContactlessTlvs(
            terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
            tacDenial = hex("0000000000"),
            tacOnline = hex("F45084800C"),
            tacDefault = hex("F45084800C"),
            terminalRiskManagementData = hex("2C3A800000000000"),
            cvmCapabilityCvmRequired = hex("20"),
            cvmCapabilityNoCvmRequired = hex("08"),
            transactionLimitOdcvm = 2_000_000_000.toHexString(6),
        ).tlv
    )

    /**
     * American Express uses offlinePinPlaintextAndSignature rather than offlinePinAndSignature,
     * and its cvmRequiredLimit is 1001 instead of Visa's 3001. The TACs are handed to the scheme
     * TLV builder, not to ContactlessConfiguration directly.
     */
    private val americanExpressContactlessConfig = ContactlessConfiguration(
        Aid.AmericanExpress.aid,
        applicationVersion = hex("0001"),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinPlaintextAndSignature().value,
        AmericanExpressContactlessTlvs(
            tacDenial = hex("0010000000"),
            tacOnline = hex("DE00FC9800"),
            tacDefault = hex("DC50FC9800"),
            enhancedContactlessReaderCapabilities = hex("D8E00000"),
        ).tlv
    )

    /**
     * The JCB contactless TAC trio equals the American Express one byte for byte, not the JCB
     * contact values. The merchant name is a fixed literal string. The combination options and
     * interchange profile come from Ingenico reference helpers rather than raw hex.
     */
    private val jcbContactlessConfig = ContactlessConfiguration(
        Aid.Jcb.aid,
        applicationVersion = hex("0002"),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        JcbContactlessTlvs(
            tacDenial = hex("0010000000"),
            tacOnline = hex("DE00FC9800"),
            tacDefault = hex("DC50FC9800"),
            merchantNameAndLocation = "Merchant Name and Location",
            combinationOptions = Ingenico.CombinationOptions.emvModeAndOda().value,
            terminalInterchangeProfile = Ingenico.TerminalInterchangeProfile.offlinePinsAndSignature().value
        ).tlv
    )

    /**
     * Discover pairs the plaintext-PIN capabilities helper (as American Express does) with
     * DiscoverContactlessTlvs defaults, so no TACs are set explicitly in this entry.
     */
    private val discoverContactlessConfig = ContactlessConfiguration(
        Aid.Discover.aid,
        applicationVersion = hex("0001"),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinPlaintextAndSignature().value,
        DiscoverContactlessTlvs().tlv
    )

    /**
     * The three China UnionPay contactless entries are identical apart from the AID and share one
     * terminalTransactionQualifiers value.
     */
    private val chinaUnionPayCreditContactlessConfig = ContactlessConfiguration(
        Aid.ChinaUnionPayCredit.aid,
        applicationVersion = hex("0020"),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        ChinaUnionPayContactlessTlvs(terminalTransactionQualifiers = hex("36C00000")).tlv
    )

    /**
     * Same values as the credit entry; only Aid.ChinaUnionPayDebit changes.
     */
    private val chinaUnionPayDebitContactlessConfig = ContactlessConfiguration(
        Aid.ChinaUnionPayDebit.aid,
        applicationVersion = hex("0020"),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        ChinaUnionPayContactlessTlvs(terminalTransactionQualifiers = hex("36C00000")).tlv
    )

    /**
     * Same values as the credit entry; only Aid.ChinaUnionPayQuasiCredit changes.
     */
    private val chinaUnionPayQuasiCreditContactlessConfig = ContactlessConfiguration(
        Aid.ChinaUnionPayQuasiCredit.aid,
        applicationVersion = hex("0020"),
        cvmRequiredLimit = 1001.toHexString(4),
        transactionLimit = hex("FFFFFFFF"),
        terminalCapabilities = Emv.TerminalCapabilities.offlinePinAndSignature().value,
        ChinaUnionPayContactlessTlvs(terminalTransactionQualifiers = hex("36C00000")).tlv
    )

    /**
     * Holds ten contact and ten contactless commands, one of each per AID, with contact entries
     * first. The list order differs from the declaration order (Discover before JCB in the contact
     * group, Maestro before Mastercard in the contactless group), and the commands are delivered
     * in list order. Declared last because every referenced configuration must already be
     * initialized.
     */
    override val aidCommands = listOf(
        // contact
        SubmitAidCommand.contact(visaContactConfig),
        SubmitAidCommand.contact(visaElectronContactConfig),
        SubmitAidCommand.contact(mastercardContactConfig),
        SubmitAidCommand.contact(maestroContactConfig),
        SubmitAidCommand.contact(americanExpressContactConfig),
        SubmitAidCommand.contact(discoverContactConfig),
        SubmitAidCommand.contact(jcbContactConfig),
        SubmitAidCommand.contact(chinaUnionPayCreditContactConfig),
        SubmitAidCommand.contact(chinaUnionPayDebitContactConfig),
        SubmitAidCommand.contact(chinaUnionPayQuasiCreditContactConfig),
        // contactless
        SubmitAidCommand.contactless(visaContactlessConfig),
        SubmitAidCommand.contactless(visaElectronContactlessConfig),
        SubmitAidCommand.contactless(maestroContactlessConfig),
        SubmitAidCommand.contactless(mastercardContactlessConfig),
        SubmitAidCommand.contactless(americanExpressContactlessConfig),
        SubmitAidCommand.contactless(jcbContactlessConfig),
        SubmitAidCommand.contactless(discoverContactlessConfig),
        SubmitAidCommand.contactless(chinaUnionPayCreditContactlessConfig),
        SubmitAidCommand.contactless(chinaUnionPayDebitContactlessConfig),
        SubmitAidCommand.contactless(chinaUnionPayQuasiCreditContactlessConfig),
    )
}
