/*
 * Supplies the fixed terminal setup for Swedish test transactions: a krona start configuration,
 * per-scheme contact and contactless parameters, one Visa payment-system-specific command, and
 * capkey commands built from KeysTest. The object builds every value once, in declaration order,
 * on first access. The overridden properties return those instances unchanged. Apart from the key
 * source, it differs from ConfigurationFactorySwedishLive only in the integers given to
 * toHexString(4): 1001 and 1000 here.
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
import io.mpos.tlv.references.Emv.TerminalCapabilities
import io.mpos.util.toHexString
import io.mpos.util.hex

object ConfigurationFactorySwedishTest : ConfigurationFactory {

    /**
     * These are getters because an initializer would read startTransactionConfig and the lists
     * before their declarations below have run.
     */
    override val startTransaction: StartTransactionConfiguration
        get() = startTransactionConfig

    override val publicKeyCommands: List<SubmitPublicKeyCommand>
        get() = publicKeyCommandList

    override val paymentSpecificCommands: List<SubmitPaymentSystemSpecificDataCommand>
        get() = paymentSpecificCommandList

    override val aidCommands: List<SubmitAidCommand>
        get() = aidCommandList

    /**
     * Every entry in this object takes its terminal capabilities from the same pinsAndSignature()
     * call used here.
     */
    private val startTransactionConfig =
        StartTransactionConfiguration(
            // ISO 4217 numeric code of the Swedish krona
            752L,
            SdkLocale.swedish,
            TerminalCapabilities.pinsAndSignature().value,
            "99999999".hex()
        )

    /**
     * Visa and Visa Electron share all contact literals but hold separate ContactConfiguration
     * instances, so each must be edited on its own.
     */
    private val visaContactConfig =
        ContactConfiguration(
            Aid.Visa.aid,
            "0096".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            "584000A800".hex(),
            "0010000000".hex(),
            "584000F800".hex()
        )

    private val visaElectronContactConfig =
        ContactConfiguration(
            Aid.VisaElectron.aid,
            "0096".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            "584000A800".hex(),
            "0010000000".hex(),
            "584000F800".hex()
        )

    /**
     * The only contact difference between Mastercard and Maestro is the fifth argument,
     * "0000000000" against "0000800000".
     */
    private val mastercardContactConfig =
        ContactConfiguration(
            Aid.Mastercard.aid,
            "0002".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            "F45080800C".hex(),
            "0000000000".hex(),
            "F45080800C".hex()
        )

    private val maestroContactConfig =
        ContactConfiguration(
            Aid.Maestro.aid,
            "0002".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            "F45080800C".hex(),
            "0000800000".hex(),
            "F45080800C".hex()
        )

    /**
     * amexContactlessConfig reuses these three ten-digit literals with the arguments reordered, so
     * align them by parameter.
     */
    private val amexContactConfig =
        ContactConfiguration(
            Aid.AmericanExpress.aid,
            "0001".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            "DC50FC9800".hex(),
            "0010000000".hex(),
            "DE00FC9800".hex()
        )

    /**
     * The command carries the serialized Visa TLVs as a hex string under Rid.Visa. Its "FFFFFFFF"
     * and 1001 duplicate the values in both Visa contactless entries.
     */
    private val visaPaymentSpecificCommand =
        SubmitPaymentSystemSpecificDataCommand(
            Rid.Visa,
            serialize(
                VisaPaymentSystemSpecificTlvs(
                    "FFFFFFFF".hex(),
                    1001.toHexString(4),
                    "36A04000".hex()
                ).tlv
            ).toHexString()
        )

    /**
     * VisaContactlessTlvs is built with no arguments, so all Visa-specific values here sit in the
     * outer configuration.
     */
    private val visaContactlessConfig =
        ContactlessConfiguration(
            Aid.Visa.aid,
            "0096".hex(),
            1001.toHexString(4),
            "FFFFFFFF".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            VisaContactlessTlvs().tlv
        )

    /**
     * Same values as visaContactlessConfig except the AID, with a fresh VisaContactlessTlvs
     * instance.
     */
    private val visaElectronContactlessConfig =
        ContactlessConfiguration(
            Aid.VisaElectron.aid,
            "0096".hex(),
            1001.toHexString(4),
            "FFFFFFFF".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            VisaContactlessTlvs().tlv
        )

    /**
     * The Mastercard-family entries pass 1000 and "FFFFFFFE", unlike the 1001 and "FFFFFFFF" used
     * for Visa and Amex. The capabilities appear both outside and inside the TLV object.
     */
    private val maestroContactlessConfig =
        ContactlessConfiguration(
            Aid.Maestro.aid,
            "0002".hex(),
            1000.toHexString(4),
            "FFFFFFFE".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            MastercardContactlessTlvs(
                TerminalCapabilities.pinsAndSignature().value,
                "0000000000".hex(),
                "F45004800C".hex(),
                "F45004800C".hex(),
                "4C5A800000000000".hex(),
                "40".hex(),
                "08".hex(),
                "FFFFFFFFFFFF".hex()
            ).tlv
        )

    /**
     * Against the Maestro entry, only three TLV inputs change: "F45084800C" twice,
     * "6C7A800000000000", and "60".
     */
    private val mastercardContactlessConfig =
        ContactlessConfiguration(
            Aid.Mastercard.aid,
            "0002".hex(),
            1000.toHexString(4),
            "FFFFFFFE".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            MastercardContactlessTlvs(
                TerminalCapabilities.pinsAndSignature().value,
                "0000000000".hex(),
                "F45084800C".hex(),
                "F45084800C".hex(),
                "6C7A800000000000".hex(),
                "60".hex(),
                "08".hex(),
                "FFFFFFFFFFFF".hex()
            ).tlv
        )

    /**
     * The contactless Amex entry uses "0000" and adds "D8E00000", which no other entry passes.
     */
    private val amexContactlessConfig =
        ContactlessConfiguration(
            Aid.AmericanExpress.aid,
            "0000".hex(),
            1001.toHexString(4),
            "FFFFFFFF".hex(),
            TerminalCapabilities.pinsAndSignature().value,
            AmericanExpressContactlessTlvs(
                "0010000000".hex(),
                "DE00FC9800".hex(),
                "DC50FC9800".hex(),
                "D8E00000".hex()
            ).tlv
        )

    /**
     * Maps each KeysTest.all entry to a capkey command, keeping its order; no keys means no
     * commands.
     */
    private val publicKeyCommandList: List<SubmitPublicKeyCommand> =
        KeysTest.all.map { SubmitPublicKeyCommand.capkey(it) }

    private val paymentSpecificCommandList: List<SubmitPaymentSystemSpecificDataCommand> =
        listOf(visaPaymentSpecificCommand)

    /**
     * Contact commands come first, then contactless, with Maestro and Mastercard swapped in the
     * second half. Every config it names must be declared earlier so it is already set.
     */
    private val aidCommandList: List<SubmitAidCommand> =
        listOf(
            SubmitAidCommand.contact(visaContactConfig),
            SubmitAidCommand.contact(visaElectronContactConfig),
            SubmitAidCommand.contact(mastercardContactConfig),
            SubmitAidCommand.contact(maestroContactConfig),
            SubmitAidCommand.contact(amexContactConfig),
            SubmitAidCommand.contactless(visaContactlessConfig),
            SubmitAidCommand.contactless(visaElectronContactlessConfig),
            SubmitAidCommand.contactless(maestroContactlessConfig),
            SubmitAidCommand.contactless(mastercardContactlessConfig),
            SubmitAidCommand.contactless(amexContactlessConfig)
        )
}
