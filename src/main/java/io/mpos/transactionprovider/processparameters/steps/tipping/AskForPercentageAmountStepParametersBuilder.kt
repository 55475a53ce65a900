/*
 * Collects the lower and upper percentage bounds and a total-confirmation flag for free percentage
 * entry. build() packs them into TippingParameters.Percentage inside a new
 * TippingProcessStepParameters. The bounds default to 0 and 100, and every setter returns the
 * builder so calls can be chained.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import java.math.BigDecimal

class AskForPercentageAmountStepParametersBuilder() {

    var minPercentage = BigDecimal(0)
        private set
    var maxPercentage = BigDecimal(100)
        private set
    var showTotalAmountConfirmationScreen = false
        private set

    fun minPercentage(minPercentage: BigDecimal): AskForPercentageAmountStepParametersBuilder {
        this.minPercentage = minPercentage
        return this
    }

    fun maxPercentage(maxPercentage: BigDecimal): AskForPercentageAmountStepParametersBuilder {
        this.maxPercentage = maxPercentage
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForPercentageAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    /**
     * Reads the current values at call time, so calling it again after a setter yields a new,
     * different result.
     */
    fun build() = TippingProcessStepParameters(TippingParameters.Percentage(this.minPercentage, this.maxPercentage, this.showTotalAmountConfirmationScreen))
}
