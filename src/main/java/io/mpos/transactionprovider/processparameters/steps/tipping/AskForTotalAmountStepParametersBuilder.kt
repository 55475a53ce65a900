/*
 * Collects options for a tipping step that asks for the total amount, through setters that store a
 * value and return the same builder. Calls can be chained in any order, and the last call wins.
 * build() rejects conflicting amount/percentage pairs, folds each pair into one AmountOrPercentage
 * and wraps the result as a Total inside TippingProcessStepParameters.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal

class AskForTotalAmountStepParametersBuilder internal constructor() {
    /**
     * Suggested tip amount and percentage are exclusive, and build throws if both are non-null, so
     * pass null to one to switch to the other.
     */
    var suggestedTipAmount: BigDecimal? = null
        private set
    var suggestedTipPercentage: BigDecimal? = null
        private set
    /**
     * By default the add-tip confirmation is shown, the total confirmation is hidden, and a zero
     * entry is not replaced by the transaction amount.
     */
    var showAddTipConfirmationScreen = true
        private set
    var showTotalAmountConfirmationScreen = false
        private set
    /**
     * Both digit counts stay null until numberFormat sets them together.
     */
    var integerDigits: Int? = null
        private set
    var fractionDigits: Int? = null
        private set
    var zeroAmountDefaultsToTransactionAmount = false
        private set
    var maxTipAmount: BigDecimal? = null
        private set
    var maxTipPercentage: BigDecimal? = null
        private set

    @Deprecated(message = "Please use suggestedTipAmount and provide tip amount.",
        replaceWith = ReplaceWith(expression = "suggestedTipAmount(suggestedTipAmount)"))
    /**
     * Writes the same field as suggestedTipAmount, so the two calls overwrite each other.
     */
    fun suggestedAmount(suggestedAmount: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedTipAmount: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedTipAmount
        return this
    }

    fun suggestedTipPercentage(
        suggestedPercentage: BigDecimal?
    ): AskForTotalAmountStepParametersBuilder {
        suggestedTipPercentage = suggestedPercentage
        return this
    }

    /**
     * This alias sets only the add-tip confirmation flag.
     */
    @Deprecated(message = "")
    fun showConfirmationScreen(
        showConfirmationScreen: Boolean
    ): AskForTotalAmountStepParametersBuilder {
        showAddTipConfirmationScreen = showConfirmationScreen
        return this
    }

    fun showAddTipConfirmationScreen(
        showAddTipConfirmationScreen: Boolean
    ): AskForTotalAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen
        return this
    }

    fun showTotalAmountConfirmationScreen(
        showTotalAmountConfirmationScreen: Boolean
    ): AskForTotalAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    fun zeroAmountDefaultsToTransactionAmount(
        zeroAmountDefaultsToTransactionAmount: Boolean
    ): AskForTotalAmountStepParametersBuilder {
        this.zeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount
        return this
    }

    /**
     * The counts are stored without checks, and the sign and range rules live in verifyProperties,
     * which build does not call.
     */
    fun numberFormat(
        integerDigits: Int,
        fractionDigits: Int
    ): AskForTotalAmountStepParametersBuilder {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    fun maxTipAmount(maxTipAmount: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    /**
     * The max pair is checked before the suggested pair, so when both pairs conflict the max-tip
     * message is the one reported.
     */
    fun build(): TippingProcessStepParameters {
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage"
            )
        }
        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage"
            )
        }

        // The elvis order is harmless because both pairs were checked above. maxTipAmount 5 gives
        // Amount(5), only maxTipPercentage 10 gives Percentage(10), and neither gives null.
        val maxTip = maxTipAmount?.let(AmountOrPercentage::Amount) ?: maxTipPercentage?.let(AmountOrPercentage::Percentage)
        val suggestedTip = suggestedTipAmount?.let(AmountOrPercentage::Amount) ?: suggestedTipPercentage?.let(AmountOrPercentage::Percentage)

        return TippingProcessStepParameters(
            TippingParameters.BasicTippingParameters.Total(
                maxTip = maxTip,
                suggestedTip = suggestedTip,
                isShowAddTipConfirmationScreen = showAddTipConfirmationScreen,
                isShowTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen,
                isZeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount,
                integerDigits = integerDigits,
                fractionDigits = fractionDigits
            )
        )
    }
}
