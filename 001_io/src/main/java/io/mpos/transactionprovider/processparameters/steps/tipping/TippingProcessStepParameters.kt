/*
 * Turns one TippingParameters variant into the parameters of the tipping process step and exposes
 * its settings as flat getters. The nested Builder only picks the tip mode and hands back a
 * mode-specific builder; the percentage builder shown here wraps its result in a new instance of
 * this class. Each getter checks which variant is held and returns false or null when that variant
 * has no such setting, so callers can read any property whatever tipType says.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParametersType
import java.math.BigDecimal

class TippingProcessStepParameters(val parameters: TippingParameters) : ProcessStepParameters {

    /**
     * Each call returns a fresh, separate builder, so nothing is shared between two calls or
     * carried over to the next configuration.
     */
    class Builder {

        fun askForTipAmount(): AskForTipAmountStepParametersBuilder {
            return AskForTipAmountStepParametersBuilder()
        }

        fun askForTotalAmount(): AskForTotalAmountStepParametersBuilder {
            return AskForTotalAmountStepParametersBuilder()
        }

        fun askForPercentageAmount(): AskForPercentageAmountStepParametersBuilder {
            return AskForPercentageAmountStepParametersBuilder()
        }

        fun askForPercentageChoice(): AskForTipPercentageChoiceStepParametersBuilder {
            return AskForTipPercentageChoiceStepParametersBuilder()
        }

        fun askForFixedPercentageAmount(): AskForFixedPercentageStepParametersBuilder {
            return AskForFixedPercentageStepParametersBuilder()
        }

    }

    override val type: ProcessStepParametersType
        get() = ProcessStepParametersType.TIPPING

    /**
     * Only an alias that gives the same value as isShowAddTipConfirmationScreen.
     */
    val isShowConfirmationScreen: Boolean
        @Deprecated("")
        get() = isShowAddTipConfirmationScreen

    val isShowAddTipConfirmationScreen: Boolean
        get() {
            // Percentage, PercentageChoice and Fixed carry no add-tip screen flag here, so for
            // them this reads false.
            if (parameters is TippingParameters.BasicTippingParameters) {
                return parameters.isShowAddTipConfirmationScreen
            }
            return false
        }

    val isShowTotalAmountConfirmationScreen: Boolean
        get() {
            if (parameters is TippingParameters.BasicTippingParameters) {
                return parameters.isShowTotalAmountConfirmationScreen
            }
            return false
        }

    val isZeroAmountDefaultsToTransactionAmount: Boolean
        get() {
            // Only the Total variant holds this flag; Normal and every non-basic variant give
            // false.
            if (parameters is TippingParameters.BasicTippingParameters.Total) {
                return parameters.isZeroAmountDefaultsToTransactionAmount
            }
            return false
        }

    /**
     * Digit limits come only from basic variants; the other variants give null rather than a
     * default count.
     */
    val integerDigits: Int?
        get() {
            if (parameters is TippingParameters.BasicTippingParameters) {
                return parameters.integerDigits
            }
            return null
        }

    val fractionDigits: Int?
        get() {
            if (parameters is TippingParameters.BasicTippingParameters) {
                return parameters.fractionDigits
            }
            return null
        }

    @Deprecated("use getTipType instead", ReplaceWith("getTipType() == TipType.TOTAL"))
    val isAskForTotalAmount: Boolean
        get() = tipType == TipType.TOTAL

    /**
     * maxTip holds either an amount or a percentage, so at most one of maxTipAmount and
     * maxTipPercentage is non-null. For example, maxTip = Amount(5) gives maxTipAmount 5 and
     * maxTipPercentage null.
     */
    val maxTipAmount: BigDecimal?
        get() {
            return when (parameters) {
                is TippingParameters.BasicTippingParameters -> {
                    when (parameters.maxTip) {
                        is AmountOrPercentage.Amount -> parameters.maxTip.amount
                        else -> null
                    }
                }

                is TippingParameters.Percentage -> null

                is TippingParameters.PercentageChoice -> {
                    // For percentage choice the limit comes from the custom parameters that apply
                    // when a free amount is entered.
                    when (parameters.customParameters.maxTip) {
                        is AmountOrPercentage.Amount -> parameters.customParameters.maxTip.amount
                        else -> null
                    }
                }

                is TippingParameters.Fixed -> null
            }
        }

    val maxTipPercentage: BigDecimal?
        get() {
            return when (parameters) {
                is TippingParameters.BasicTippingParameters -> {
                    when (parameters.maxTip) {
                        is AmountOrPercentage.Percentage -> parameters.maxTip.percentage
                        else -> null
                    }
                }

                is TippingParameters.Percentage -> null

                is TippingParameters.PercentageChoice -> {
                    // This mirrors maxTipAmount: the same custom maxTip yields a value here only
                    // when it is a Percentage.
                    when (parameters.customParameters.maxTip) {
                        is AmountOrPercentage.Percentage -> parameters.customParameters.maxTip.percentage
                        else -> null
                    }
                }

                is TippingParameters.Fixed -> null
            }
        }

    /**
     * Unlike the max limits, a suggested tip inside PercentageChoice's custom parameters is not
     * read here; only basic variants give one.
     */
    val suggestedAmount: BigDecimal?
        get() {
            return when (parameters) {
                is TippingParameters.BasicTippingParameters -> {
                    when (parameters.suggestedTip) {
                        is AmountOrPercentage.Amount -> parameters.suggestedTip.amount
                        else -> null
                    }
                }

                else -> null
            }
        }

    val suggestedTipPercentage: BigDecimal?
        get() {
            return when (parameters) {
                is TippingParameters.BasicTippingParameters -> {
                    when (parameters.suggestedTip) {
                        is AmountOrPercentage.Percentage -> parameters.suggestedTip.percentage
                        else -> null
                    }
                }

                else -> null
            }
        }

    /**
     * This when is an expression without else, so the compiler requires it to cover every
     * TippingParameters variant and a new variant will not compile until it is mapped.
     */
    val tipType: TipType
        get() = when (parameters) {
            is TippingParameters.BasicTippingParameters.Normal -> TipType.NORMAL
            is TippingParameters.BasicTippingParameters.Total -> TipType.TOTAL
            is TippingParameters.Percentage -> TipType.PERCENTAGE
            is TippingParameters.PercentageChoice -> TipType.PERCENTAGE_CHOICE
            is TippingParameters.Fixed -> TipType.FIXED_PERCENTAGE
        }
}
