/*
 * Collects three tip percentages, defaulting to 10, 15 and 20, together with an optional
 * custom-tip configuration and a total-confirmation flag. build then packs them into a
 * TippingParameters.PercentageChoice inside TippingProcessStepParameters. Setters return the
 * builder for chaining, and the fields can be read but not written from outside. build reads
 * whatever was set last and does not reset any state.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros

import java.math.BigDecimal

class AskForTipPercentageChoiceStepParametersBuilder {

    var percentage1 = BigDecimal(10)
        private set

    var percentage2 = BigDecimal(15)
        private set

    var percentage3 = BigDecimal(20)
        private set

    var customTippingParameters: TippingParameters.BasicTippingParameters.Normal? = null
        private set

    var showTotalAmountConfirmationScreen: Boolean = false
        private set

    /**
     * All three values are replaced together and each is passed through trimTailingZeros; no
     * ordering or range check is made on them.
     */
    fun percentages(option1: BigDecimal, option2: BigDecimal, option3: BigDecimal): AskForTipPercentageChoiceStepParametersBuilder {
        this.percentage1 = option1.trimTailingZeros()
        this.percentage2 = option2.trimTailingZeros()
        this.percentage3 = option3.trimTailingZeros()
        return this
    }

    /**
     * The given builder is built at once, so changes made to it after this call are not seen here.
     */
    fun custom(builder: CustomTipParametersBuilder): AskForTipPercentageChoiceStepParametersBuilder {
        this.customTippingParameters = builder.build()
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipPercentageChoiceStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    fun build(): TippingProcessStepParameters {
        // Without a custom call, a default Normal() is used, so the choice always carries custom
        // parameters.
        val percentages = TippingParameters.PercentageChoice(
                percentage1 = percentage1,
                percentage2 = percentage2,
                percentage3 = percentage3,
                custom = customTippingParameters ?: TippingParameters.BasicTippingParameters.Normal(),
                showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        )
        val parameter = TippingProcessStepParameters(wrappedParameter = percentages)
        return parameter
    }
}
