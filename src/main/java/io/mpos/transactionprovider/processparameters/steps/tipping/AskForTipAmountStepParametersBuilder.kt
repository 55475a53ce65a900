/*
 * Gathers the settings for a tip-amount entry step and turns them into a
 * TippingParameters.BasicTippingParameters.Normal wrapped in TippingProcessStepParameters. The
 * maximum and the suggestion can each be an absolute amount or a percentage, stored in paired
 * nullable fields. build rejects a pair where both halves are set and otherwise folds each pair
 * into one AmountOrPercentage. Setters chain and may be called in any order before build.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage

import java.math.BigDecimal

class AskForTipAmountStepParametersBuilder {

    var suggestedTipAmount: BigDecimal? = null
        private set

    var suggestedTipPercentage: BigDecimal? = null
        private set

    var showAddTipConfirmationScreen = true
        private set

    var showTotalAmountConfirmationScreen = false
        private set
    var integerDigits: Int? = null
        private set
    var fractionDigits: Int? = null
        private set
    var maxTipAmount: BigDecimal? = null
        private set
    var maxTipPercentage: BigDecimal? = null
        private set

    /**
     * Deprecated alias that writes the same field as suggestedTipAmount.
     */
    @Deprecated("Renamed to suggestedTipAmount", ReplaceWith("suggestedTipAmount(suggestedTipAmount)"))
    fun suggestedAmount(suggestedAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedTipAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedTipAmount
        return this
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipPercentage = suggestedPercentage
        return this
    }

    /**
     * Deprecated alias that writes the same field as showAddTipConfirmationScreen, which starts
     * out true.
     */
    @Deprecated("")
    fun showConfirmationScreen(showConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showConfirmationScreen
        return this
    }

    fun showAddTipConfirmationScreen(showAddTipConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen
        return this
    }

    /**
     * Both digit limits are set together; until this is called they stay null and reach Normal as
     * null.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int): AskForTipAmountStepParametersBuilder {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    /**
     * Passing null clears an earlier value, which is how to switch from an amount limit to a
     * percentage limit without build failing.
     */
    fun maxTipAmount(maxTipAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    fun build(): TippingProcessStepParameters {

        // Both checks run before any conversion and throw MposRuntimeException with
        // PARAMETER_INVALID; for example, maxTipAmount 5 together with maxTipPercentage 20 fails
        // even when the suggestion is valid.
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage")
        }
        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage")
        }

        // After the checks at most one half of each pair is non-null. The amount branch is tested
        // first, and a pair with neither half set yields null, leaving that limit or suggestion
        // absent. The !! is needed because mutable properties cannot be smart-cast.
        val maxTipAmount =
            when {
                maxTipAmount != null -> AmountOrPercentage.Amount(maxTipAmount!!)
                maxTipPercentage != null -> AmountOrPercentage.Percentage(maxTipPercentage!!)
                else -> null
            }

        val suggestedTip =
            when {
                suggestedTipAmount != null -> AmountOrPercentage.Amount(suggestedTipAmount!!)
                suggestedTipPercentage != null -> AmountOrPercentage.Percentage(suggestedTipPercentage!!)
                else -> null
            }

        // Unless changed, the add-tip confirmation screen is shown and the total-amount screen is
        // not.
        val normal = TippingParameters.BasicTippingParameters.Normal(
            maxTip = maxTipAmount,
            suggestedTip = suggestedTip,
            isShowAddTipConfirmationScreen = showAddTipConfirmationScreen,
            isShowTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen,
            integerDigits = integerDigits,
            fractionDigits = fractionDigits
        )
        return TippingProcessStepParameters(parameters = normal)
    }
}
