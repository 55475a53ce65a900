/*
 * Builds the APDU for a VIPA template command from a set of optional inputs. Each factory in the
 * companion decides which inputs are present and sets the decision flag. toApduCommand then reads
 * those vals and appends the matching TLV items to a new template on each call, in a fixed order.
 * It then serializes the template and wraps the bytes as the command data.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagAmountAuthorized
import io.mpos.specs.emv.TagApplicationIdentifier
import io.mpos.specs.emv.TagApplicationLabelISOLatin1
import io.mpos.specs.emv.TagTerminalCapabilities
import io.mpos.specs.emv.TagTransactionCurrencyCode
import io.mpos.specs.emv.TagTransactionType
import io.mpos.specs.helper.ByteHelper
import io.mpos.specs.helper.EnDecodeHelper
import io.mpos.specs.iso7816.ApduCommand
import io.mpos.specs.mpivipa.TagMpiVipaDecision
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

/**
 * Builds a VIPA template command carrying optional amount, currency, application
 * and TLV data together with the decision flag.
 */
class AuthorizationCommand private constructor(
    private val primaryTlv: TlvObject? = null,
    private val extraTlv: TlvObject? = null,
    private val trailingTlv: TlvObject? = null,
    private val authTlv: TlvObject? = null,
    private val issuerTlv: TlvObject? = null,
    private val cardTlv: TlvObject? = null,
    private val applications: List<DefaultApplicationInformation>? = null,
    private val currency: CurrencyWrapper? = null,
    private val amount: BigDecimal? = null,
    private val offlineCapable: Boolean = false,
    private val decisionFlag: Boolean = true
) : ApduCommandSource {

    /**
     * Items go in this order: amount and currency, terminal capabilities, application pairs, the
     * decision flag, then the six optional TLVs. Those six are appended as primary, auth, issuer,
     * card, extra, trailing, which is not the constructor order.
     */
    override fun toApduCommand(): ApduCommand {
        val template = TagMpiVipaTemplateCommand()

        // Both amount and currency must be non-null, and if either is null neither tag is written.
        // For example, createAuthorized with a null currency sends no amount.
        if (amount != null && currency != null) {
            val amountWithDecimalPoint = currency.formatAmount(amount)
            // Renders the numeric code as a plain decimal, so an isoNumber of 978 gives "978".
            val isoCurrencyCode = "%d".format(currency.isoNumber)

            val amountTlv = TagAmountAuthorized.create(amountWithDecimalPoint)
            val currencyTlv = TagTransactionCurrencyCode.create(isoCurrencyCode)

            template.addItem(amountTlv)
            template.addItem(currencyTlv)
        }

        if (offlineCapable) {
            template.addItem(TagTerminalCapabilities.createForOfflineTransaction())
        }

        // Each application adds an identifier and label pair. The identifier is parsed from hex
        // and the name is converted to ASCII, and a null list adds nothing.
        applications?.forEach { application ->
            val aid = TagApplicationIdentifier.create(ByteHelper.fromHexString(application.getApplicationIdentifier()))
            val appLabel = TagApplicationLabelISOLatin1.create(EnDecodeHelper.toAscii(application.getApplicationName()))
            template.addItem(aid)
            template.addItem(appLabel)
        }

        // This is added on every path, so the decision item is always present. Its value comes
        // from decisionFlag, which defaults to true.
        template.addItem(TagMpiVipaDecision(decisionFlag))
        template.addItems(*arrayOf(primaryTlv, authTlv, issuerTlv, cardTlv, extraTlv, trailingTlv))

        val data = template.serialize()

        return ApduCommand(0xDE.toByte(), 0xD2.toByte(), 0x00, 0x00, data)
    }

    companion object {

        @JvmStatic
        fun createDefault(): AuthorizationCommand {
            // The default primary TLV is parsed from a fixed hex string.
            val defaultPrimary = TlvObject.deserialize(ByteHelper.fromHexString("8A025A33"))
            return AuthorizationCommand(primaryTlv = defaultPrimary, offlineCapable = false, decisionFlag = false)
        }

        @JvmStatic
        fun createFromTlv(primaryTlv: TlvObject?): AuthorizationCommand {
            return AuthorizationCommand(primaryTlv = primaryTlv, offlineCapable = false, decisionFlag = false)
        }

        @JvmStatic
        fun createWithIccData(
            decision: Boolean,
            primaryTlv: TlvObject?,
            authTlv: TlvObject?,
            issuerTlv: TlvObject?,
            cardTlv: TlvObject?
        ): AuthorizationCommand {
            // This is the only factory where the caller chooses the decision flag. The four TLVs
            // are passed through as given.
            return AuthorizationCommand(
                primaryTlv = primaryTlv,
                authTlv = authTlv,
                issuerTlv = issuerTlv,
                cardTlv = cardTlv,
                offlineCapable = false,
                decisionFlag = decision
            )
        }

        @JvmStatic
        fun createRefund(offlineCapable: Boolean, refundFlowType: RefundFlow.RefundFlowType): AuthorizationCommand {
            // The refund factory and createAuthorized set the same fixed transaction type. Here
            // the RefundFlow item follows it as the last TLV appended.
            val extraTlv = TagTransactionType.create("20")
            val trailingTlv = RefundFlow(refundFlowType)
            return AuthorizationCommand(
                extraTlv = extraTlv,
                trailingTlv = trailingTlv,
                offlineCapable = offlineCapable,
                decisionFlag = true
            )
        }

        @JvmStatic
        fun createForOffline(offlineCapable: Boolean): AuthorizationCommand {
            return AuthorizationCommand(offlineCapable = offlineCapable, decisionFlag = true)
        }

        @JvmStatic
        fun createAuthorized(amount: BigDecimal?, currency: CurrencyWrapper?, offlineCapable: Boolean): AuthorizationCommand {
            val extraTlv = TagTransactionType.create("20")
            return AuthorizationCommand(
                extraTlv = extraTlv,
                currency = currency,
                amount = amount,
                offlineCapable = offlineCapable,
                decisionFlag = true
            )
        }

        @JvmStatic
        fun createWithAmount(amount: BigDecimal?, currency: CurrencyWrapper?, offlineCapable: Boolean): AuthorizationCommand {
            return AuthorizationCommand(
                currency = currency,
                amount = amount,
                offlineCapable = offlineCapable,
                decisionFlag = true
            )
        }

        @JvmStatic
        fun createWithApplications(applications: List<DefaultApplicationInformation>?): AuthorizationCommand {
            // decisionFlag is left at its default of true.
            return AuthorizationCommand(applications = applications, offlineCapable = false)
        }
    }
}
