/*
 * Collects custom-tip options: the same tip pairs and number format as the total-amount builder,
 * but without confirmation or zero-amount flags. It builds a Normal basic parameter set directly
 * rather than a wrapped TippingProcessStepParameters. Setters chain and overwrite, and build
 * checks the exclusive pairs and folds each into one AmountOrPercentage.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal

class CustomTipParametersBuilder internal constructor() {
    /**
     * Null means unset, and every setter accepts null to clear a value.
     */
    var suggestedTipAmount: BigDecimal? = null
        private set
    var suggestedTipPercentage: BigDecimal? = null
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
     * This deprecated alias writes suggestedTipAmount, the same field as the method below.
     */
    @Deprecated(message = "renamed to suggestedTipAmount",
        replaceWith = ReplaceWith("suggestedTipAmount(suggestedAmount)"))
    fun suggestedAmount(suggestedAmount: BigDecimal?): CustomTipParametersBuilder {
        this.suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedAmount: BigDecimal?): CustomTipParametersBuilder {
        this.suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?): CustomTipParametersBuilder {
        suggestedTipPercentage = suggestedPercentage
        return this
    }

    /**
     * Both counts are set in one call and are not validated here.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int): CustomTipParametersBuilder {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    fun maxTipAmount(maxTipAmount: BigDecimal?): CustomTipParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): CustomTipParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    /**
     * Throws PARAMETER_INVALID if both max tip kinds or both suggested tip kinds are non-null,
     * checking the max pair first.
     */
    fun build(): TippingParameters.BasicTippingParameters.Normal {
        if (this.maxTipAmount != null && this.maxTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage"
            )
        }
        if (this.suggestedTipAmount != null && this.suggestedTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage"
            )
        }

        // At most one value of each pair is non-null here, so the elvis picks whichever was set.
        // For example, only suggestedTipPercentage 15 gives Percentage(15), and with neither set
        // the field is null.
        val maxTip = maxTipAmount?.let(AmountOrPercentage::Amount) ?: maxTipPercentage?.let(AmountOrPercentage::Percentage)
        val suggestedTip = suggestedTipAmount?.let(AmountOrPercentage::Amount) ?: suggestedTipPercentage?.let(AmountOrPercentage::Percentage)

        return TippingParameters.BasicTippingParameters.Normal(
            maxTip = maxTip,
            suggestedTip = suggestedTip,
            integerDigits = integerDigits,
            fractionDigits = fractionDigits
        )
    }
}
