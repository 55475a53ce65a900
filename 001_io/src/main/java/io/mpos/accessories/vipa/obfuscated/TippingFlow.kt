/*
 * Shows tipping screens on a payment accessory and turns the key a customer presses into typed
 * results. Each public method builds a map of string parameters for one HTML page and awaits
 * showHtmlPage. It then maps the returned pair of key byte and data string to a result.
 * showHtmlPage registers a handler made by htmlHandlerFactory on the shared AccessoryHandlerChain
 * and suspends until ResultCallback resumes it. Its finally block then removes that handler again,
 * so each page's handler is only in the chain while that page is awaited.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.accessories.vipa.AccessoryHandlerChain
import io.mpos.accessories.vipa.obfuscated.KeyPressedResponseDef.PinKey
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getDefaultInputAmount
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmountForDisplay
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.getFormatInfo
import io.mpos.transactionprovider.processparameters.steps.tipping.PercentageTippingOptions
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.resume

/**
 * Encapsulates tipping flows, shown as predefined HTML pages on the accessory.
 */
class TippingFlow(
        private val accessoryHandlerChain: AccessoryHandlerChain,
        private val htmlHandlerFactory: (String, Map<String, String>, ModuleResultListener) -> VipaFileHandler)
{
    /**
     * Outcomes of the tip choice page: one of three preset percentages, a request to enter a
     * custom amount, or cancellation.
     */
    sealed class TipChoice {
        sealed class Selection : TipChoice() {
            object Percentage1 : Selection()
            object Percentage2 : Selection()
            object Percentage3 : Selection()
        }
        object CustomAmount: TipChoice()
        object Cancel : TipChoice()
    }
    /**
     * Bridges the listener to the suspended coroutine; accessory errors resume it with
     * CommonResult.Error rather than throwing, so callers handle both cases through the returned
     * value.
     */
    private class ResultCallback(private val continuation: CancellableContinuation<CommonResult<Pair<Byte?, String?>, MposError>>) :
            ModuleResultListener {
        override fun onResult(pinKey: Byte?, data: String?) {
            continuation.resume(CommonResult.Success(Pair(pinKey, data)))
        }

        override fun onError(error: MposError) {
            continuation.resume(CommonResult.Error(error))
        }
    }

    suspend fun requestTipInput(
            currency: Currency,
            transactionAmount: BigDecimal,
            tippingParameters: TippingParameters.BasicTippingParameters,
            validationError: TippingValidationError?,
            defaultValue: BigDecimal?
    ): CommonResult<TipResult, MposError> {
        val amountParams = DisplayHtmlOperation.createAmountParams(currency, transactionAmount)
        // Fraction digits come from the tipping parameters when set, otherwise from the currency's
        // exponent.
        val exponent = tippingParameters.fractionDigits ?: CurrencyWrapper(currency).exponent
        // Without integerDigits the page allows 8 - exponent integer digits, e.g. exponent 2 gives
        // 6, so max_length becomes 8.
        val totalDigits = tippingParameters.integerDigits ?: (8 - exponent)

        // Precedence is the explicit default, then the value derived from the parameters and
        // transaction amount, then zero.
        val defaultInputAmount = defaultValue ?: tippingParameters.getDefaultInputAmount( TransactionAmount(transactionAmount, currency)) ?: BigDecimal.ZERO

        // Empty strings stand for false in these flags. The default is sent in minor units: 1.5
        // with exponent 2 becomes "1.50", then "150" once the separator is stripped.
        val vipaParams = mapOf(
                "decimal_digits" to exponent.toString(),
                "max_length" to (totalDigits + exponent).toString(),
                "total_tip_flow" to (if (tippingParameters is TippingParameters.BasicTippingParameters.Total) "true" else ""),
                "default_input_amount" to defaultInputAmount.setScale(exponent).toString().replace("[.,]".toRegex(), "")
        )

        val maxTipAmount = tippingParameters.getMaxTipAmountForDisplay(TransactionAmount(transactionAmount, currency))

        // Normal flows with a maximum show MAX_TIP_AMOUNT. Total flows show MAX_AMOUNT after
        // MAX_TIP_EXCEEDED, e.g. 20.00 plus a 5.00 cap gives 25.00, and otherwise MIN_AMOUNT, the
        // transaction amount. All other cases send no hint.
        val hintPairType: Pair<String?, BigDecimal?> = when {
            (tippingParameters is TippingParameters.BasicTippingParameters.Normal) && (maxTipAmount != null) -> Pair("MAX_TIP_AMOUNT", maxTipAmount)
            (tippingParameters is TippingParameters.BasicTippingParameters.Total) -> when {
                (validationError == TippingValidationError.MAX_TIP_EXCEEDED) -> Pair("MAX_AMOUNT", transactionAmount.add(maxTipAmount ?: BigDecimal.ZERO))
                else -> Pair("MIN_AMOUNT", transactionAmount)
            }
            else -> Pair(null, null)
        }

        // hint_error is set for any validation error; hint_amount is formatted with the currency
        // and left empty when there is no hint.
        val vipaParams2 = vipaParams + mapOf(
            "hint_error" to if (validationError == null) "" else "true",
            "hint_type" to hintPairType.first.orEmpty(),
            "hint_amount" to hintPairType.second?.let { CurrencyWrapper(currency).formatAmount(it) }.orEmpty()
        )

        val showCustomResult =
                showHtmlPage("mapp/tip_input.html", amountParams + vipaParams2)

        return when (showCustomResult) {
            is CommonResult.Success -> {
                // The cancel key yields TipResult.Cancel. Any other key, or no key, reads the data
                // string as a minor-unit amount; missing or non-numeric data ends in an
                // ACCESSORY_ERROR carrying the raw data.
                when (showCustomResult.value.first?.let { PinKey.fromCode(it) }) {
                    PinKey.CANCEL -> CommonResult.Success(TipResult.Cancel)
                    else -> showCustomResult.value.second?.let { parseTipAmount(it, exponent) }?.let {
                        // In a total flow the customer enters the new total, so the tip is the
                        // difference: entering 25.00 on 20.00 gives 5.00.
                        val tipAmount = when (tippingParameters) {
                            is TippingParameters.BasicTippingParameters.Total -> {
                                it.subtract(transactionAmount)
                            }
                            else -> it
                        }
                        CommonResult.Success(TipResult.Accept(tipAmount))
                    }
                            ?: CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "invalid response: ${showCustomResult.value.second}"))
                }
            }
            is CommonResult.Error -> showCustomResult
        }
    }

    /**
     * Offers three preset percentages with their precomputed tip strings and reports which option
     * the customer picked.
     */
    suspend fun requestTipChoice(currency: Currency, transactionAmount: BigDecimal, tippingOptions: PercentageTippingOptions): CommonResult<TipChoice, MposError> {
        val amountParams = DisplayHtmlOperation.createAmountParams(currency, transactionAmount)
        val vipaParams = mapOf(
                "percentage_1" to "${tippingOptions.percentage1}%",
                "percentage_2" to "${tippingOptions.percentage2}%",
                "percentage_3" to "${tippingOptions.percentage3}%",
                "tip_1" to tippingOptions.tip1String,
                "tip_2" to tippingOptions.tip2String,
                "tip_3" to tippingOptions.tip3String)
        val showCustomResult =
                showHtmlPage("mapp/tip_choice.html", amountParams + vipaParams)

        return when (showCustomResult) {
            is CommonResult.Success -> {
                // Key bytes 0x01 to 0x03 select the matching percentage and 0x04 asks for a custom
                // amount. The cancel key cancels, and any other byte or a missing key returns an
                // error from the whole method.
                val choice = when {
                    (showCustomResult.value.first?.let { it == 0x01.toByte() }) ?: false -> TipChoice.Selection.Percentage1
                    (showCustomResult.value.first?.let { it == 0x02.toByte() }) ?: false -> TipChoice.Selection.Percentage2
                    (showCustomResult.value.first?.let { it == 0x03.toByte() }) ?: false -> TipChoice.Selection.Percentage3
                    (showCustomResult.value.first?.let { it == 0x04.toByte() }) ?: false -> TipChoice.CustomAmount
                    (showCustomResult.value.first?.let { PinKey.fromCode(it) == PinKey.CANCEL }) ?: false -> TipChoice.Cancel
                    else -> return CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unhandled result"))
                }
                return CommonResult.Success(choice)
            }
            is CommonResult.Error -> showCustomResult
        }
    }

    /**
     * Asks the customer to confirm the final amounts; the result is true for confirmation and
     * false for cancellation.
     */
    suspend fun requestTipConfirmation(
            currency: Currency,
            originalAmount: BigDecimal,
            totalAmount: BigDecimal,
            tipAmount: BigDecimal,
            isFixedTip: Boolean = false,
            tipAmountPercentage: BigDecimal? = null): CommonResult<Boolean, MposError> {
        // Currency display fields are derived from the total amount; the three amounts are then
        // sent as formatted amount strings.
        val amountParams = totalAmount.getFormatInfo(currency).let { DisplayHtmlOperation.putCurrencyFields(mutableMapOf(), it) }
        val vipaParams = mapOf(
                "total_amount" to totalAmount.getFormatInfo(currency).amount,
                "original_amount" to originalAmount.getFormatInfo(currency).amount,
                "tip_amount" to tipAmount.getFormatInfo(currency).amount,
                "tip_amount_percentage" to (tipAmountPercentage?.toString() ?: ""),
                "is_fixed_tip" to (if (isFixedTip) "true" else ""))
        val showCustomResult =
                showHtmlPage("mapp/tip_confirmation.html", amountParams + vipaParams)


        return when (showCustomResult) {
            is CommonResult.Success -> {
                // Only the cancel key declines; any other key, or no key at all, counts as
                // confirmation.
                val confirmed =
                        showCustomResult.value.first?.let { PinKey.fromCode(it) != PinKey.CANCEL } ?: true

                return CommonResult.Success(confirmed)
            }
            is CommonResult.Error -> showCustomResult
        }
    }

    // The accessory returns the amount in minor units.
    private fun parseTipAmount(tipAmountString: String, exponent: Int): BigDecimal? {
        return try {
            // The minor-unit string gets the target scale and is divided by 10^exponent, keeping
            // that scale: "150" with exponent 2 becomes 150.00, then 1.50. Non-numeric text yields
            // null via NumberFormatException.
            val tmpVal = BigDecimal(tipAmountString)
                    .setScale(exponent)

            return tmpVal.divide(BigDecimal.valueOf(10L).pow(exponent),
                    RoundingMode.HALF_EVEN)
        } catch (nfEx: NumberFormatException) {
            null
        }
    }

    private suspend fun showHtmlPage(fileName: String, parameters: Map<String, String>):
            CommonResult<Pair<Byte?, String?>, MposError> {
            // Holds the handler outside the suspending block so the finally clause can reach it;
            // it stays null if the factory call never returned.
            var tmpHandler: VipaFileHandler? = null
               return try {
                    suspendCancellableCoroutine { continuation ->
                        val handler = htmlHandlerFactory(fileName, parameters, ResultCallback(continuation)).also { tmpHandler = it }
                        // The page is shown by adding its handler to the chain; the coroutine
                        // stays suspended until the handler reports through ResultCallback.
                        accessoryHandlerChain.addHandler(handler as VipaStepHandler)
                    }
                } finally {
                    // Runs after a result, an error or cancellation of the coroutine, so the
                    // page's handler does not stay in the chain after its call returns.
                    tmpHandler?.let { accessoryHandlerChain.removeHandler(it as VipaStepHandler) }
                }
           }
}
