/*
 * Wraps one TippingParameters variant as a TIPPING process step and flattens it into getters. Each
 * getter casts or matches the variant and returns false or null where that variant has no such
 * field. The nested Builder hands out a fresh step-specific builder on each call. getTipType maps
 * each variant to a TipType, and the deprecated isAskForTotalAmount is defined through it.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParametersType
import java.math.BigDecimal

class TippingProcessStepParameters internal constructor(
    val parameters: TippingParameters
) : ProcessStepParameters {
    /**
     * The builders share no state, and each call returns a new instance, so two calls never affect
     * each other.
     */
    class Builder internal constructor() {
        fun askForTipAmount(): AskForTipAmountStepParametersBuilder {
            return AskForTipAmountStepParametersBuilder()
        }

        fun askForTotalAmount(): AskForTotalAmountStepParametersBuilder {
            return AskForTotalAmountStepParametersBuilder()
        }

        fun askForPercentageAmount(): AskForPercentageAmountStepParametersBuilder {
            return AskForPercentageAmountStepParametersBuilder()
        }

        /**
         * Creates the builder for the percentage choice step.
         *
         * @return the builder
         */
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
     * This deprecated alias reads the add-tip flag.
     */
    @get:Deprecated(message = "")
    val isShowConfirmationScreen: Boolean
        get() = isShowAddTipConfirmationScreen
    /**
     * The safe cast yields false for any variant that is not a BasicTippingParameters.
     */
    val isShowAddTipConfirmationScreen: Boolean
        get() = (parameters as? TippingParameters.BasicTippingParameters)?.isShowAddTipConfirmationScreen ?: false
    val isShowTotalAmountConfirmationScreen: Boolean
        get() = (parameters as? TippingParameters.BasicTippingParameters)?.isShowTotalAmountConfirmationScreen ?: false
    /**
     * Only Total carries this flag, so a Normal set also reports false.
     */
    val isZeroAmountDefaultsToTransactionAmount: Boolean
        get() = (parameters as? TippingParameters.BasicTippingParameters.Total)?.isZeroAmountDefaultsToTransactionAmount ?: false
    /**
     * Null both when the count is unset and when the variant has no number format.
     */
    val integerDigits: Int?
        get() = (parameters as? TippingParameters.BasicTippingParameters)?.integerDigits
    val fractionDigits: Int?
        get() = (parameters as? TippingParameters.BasicTippingParameters)?.fractionDigits

    /**
     * @return true if the parameters are used to ask for total this will always be false
     * unless built with [Builder.askForTotalAmount]
     */
    @Deprecated(message = "use getTipType instead",
        replaceWith = ReplaceWith("getTipType() == TipType.TOTAL"),
        level = DeprecationLevel.WARNING)
    fun isAskForTotalAmount(): Boolean {
        return getTipType() == TipType.TOTAL
    }

    /**
     * PercentageChoice reads from its customParameters. The amount and percentage getters split
     * one maxTip, so Percentage(15) makes this null and getMaxTipPercentage 15.
     */
    fun getMaxTipAmount(): BigDecimal? {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> (parameters.maxTip as? AmountOrPercentage.Amount)?.amount
            is TippingParameters.Percentage -> null
            is TippingParameters.PercentageChoice -> (parameters.customParameters.maxTip as? AmountOrPercentage.Amount)?.amount
            is TippingParameters.Fixed -> null
        }
    }

    /**
     * Mirrors getMaxTipAmount for the percentage side, and Percentage and Fixed yield null.
     */
    fun getMaxTipPercentage(): BigDecimal? {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> (parameters.maxTip as? AmountOrPercentage.Percentage)?.percentage
            is TippingParameters.Percentage -> null
            is TippingParameters.PercentageChoice -> (parameters.customParameters.maxTip as? AmountOrPercentage.Percentage)?.percentage
            is TippingParameters.Fixed -> null
        }
    }

    /**
     * Unlike the max getters, PercentageChoice returns null here rather than reading its
     * customParameters.
     */
    fun getSuggestedAmount(): BigDecimal? {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> (parameters.suggestedTip as? AmountOrPercentage.Amount)?.amount
            is TippingParameters.Percentage -> null
            is TippingParameters.PercentageChoice -> null
            is TippingParameters.Fixed -> null
        }
    }

    fun getSuggestedTipPercentage(): BigDecimal? {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> (parameters.suggestedTip as? AmountOrPercentage.Percentage)?.percentage
            is TippingParameters.Percentage -> null
            is TippingParameters.PercentageChoice -> null
            is TippingParameters.Fixed -> null
        }
    }

    /**
     * Each when over parameters lists the variants without an else branch, so adding a
     * TippingParameters subtype fails compilation until every getter handles it.
     */
    fun getTipType(): TipType {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters.Normal -> TipType.NORMAL
            is TippingParameters.BasicTippingParameters.Total -> TipType.TOTAL
            is TippingParameters.Percentage -> TipType.PERCENTAGE
            is TippingParameters.PercentageChoice -> TipType.PERCENTAGE_CHOICE
            is TippingParameters.Fixed -> TipType.FIXED_PERCENTAGE
        }
    }
}
