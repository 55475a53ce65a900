/*
 * Builds the APDU that carries the amount, currency and display options to the terminal.
 * toApduCommand appends the amount, currency code, exponent, a fixed disposition code and the
 * bypass flag. It then adds currency layout items chosen by useFormatInfo and serializes the
 * template into the command data.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.transactions.CurrencyFormatSide
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getFormatInfo
import io.mpos.specs.bertlv.ConstructedTlv
import io.mpos.specs.iso7816.ApduCommand
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand
import java.math.BigDecimal

open class AmountTemplateCommand(
    private val amount: BigDecimal,
    private val currencyWrapper: CurrencyWrapper,
    private val isAllowBypass: Boolean,
    private val useFormatInfo: Boolean,
    private val applicationLabel: String?
) : ApduCommandSource {

    /**
     * This field is protected and var, so subclasses can reach it. toApduCommand appends to it
     * rather than creating a new template.
     */
    protected var template: ConstructedTlv = TagMpiVipaTemplateCommand()

    override fun toApduCommand(): ApduCommand {
        val amountString = currencyWrapper.formatAmount(amount)
        val currencyCode = "%d".format(currencyWrapper.isoNumber)
        val currencyExponent = "%d".format(currencyWrapper.exponent)

        template.addItem(VipaAmountAuthorisedTlv.fromString(amountString))
        template.addItem(VipaCurrencyCodeTlv.fromString(currencyCode))
        template.addItem(VipaCurrencyExponentTlv.fromString(currencyExponent))
        template.addItem(VipaDispositionCodeTlv.fromByte(0x01.toByte()))

        template.addItem(VipaDispositionTlv.fromBoolean(isAllowBypass))

        if (useFormatInfo) {
            // Only the format string and the side are used, and the first component is ignored.
            val (_, currencyFormatIncludingSpaces, currencyPosition) = currencyWrapper.getFormatInfo(amount)
            val position = if (currencyPosition == CurrencyFormatSide.LEFT)
                VipaOnlinePinCurrencyPosition.CurrencyPosition.TO_LEFT_OF_AMOUNT
            else
                VipaOnlinePinCurrencyPosition.CurrencyPosition.TO_RIGHT_OF_AMOUNT

            template.addItem(VipaOnlinePinCurrencyPosition.fromPosition(position))

            // A format longer than one character, such as a three-letter code, selects code
            // display with a space. A single symbol character selects symbol display without a
            // space.
            val useIso = currencyFormatIncludingSpaces.length > 1

            val presentation = if (useIso)
                VipaOnlinePinCurrencyPresentation.CurrencyPresentation.CURRENCY_CODE_DISPLAY
            else
                VipaOnlinePinCurrencyPresentation.CurrencyPresentation.CURRENCY_SYMBOL_DISPLAY
            template.addItem(VipaOnlinePinCurrencyPresentation.fromPresentation(presentation))

            val spaceMode = if (useIso) PinCurrencySpace.PinSpaceMode.SPACE else PinCurrencySpace.PinSpaceMode.NO_SPACE
            template.addItem(PinCurrencySpace(byteArrayOf(spaceMode.value)))
        } else {
            // Without format info the layout is fixed: the currency goes to the right and is shown
            // as its code, and no space item is added. The application label is sent only on this
            // branch and only when it is non-null.
            template.addItem(
                VipaOnlinePinCurrencyPosition.fromPosition(
                    VipaOnlinePinCurrencyPosition.CurrencyPosition.TO_RIGHT_OF_AMOUNT
                )
            )
            val presentation = VipaOnlinePinCurrencyPresentation.CurrencyPresentation.CURRENCY_CODE_DISPLAY
            template.addItem(VipaOnlinePinCurrencyPresentation.fromPresentation(presentation))

            if (applicationLabel != null) {
                template.addItem(VipaUtf8DispositionAlt.fromString(applicationLabel))
            }
        }

        val commandData = template.serialize()
        return ApduCommand(
            0xDE.toByte(), 0xD6.toByte(), 0x02, 0x00, commandData
        )
    }

    companion object {
    }
}
