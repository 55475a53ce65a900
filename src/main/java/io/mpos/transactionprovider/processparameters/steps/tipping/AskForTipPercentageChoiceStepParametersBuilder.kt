package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros
import java.math.BigDecimal

/**
 * Builder to create parameters to configure the [io.mpos.shared.transactionprovider.processsteps.ProcessStepType.TIPPING] process step for
 * percentage choice.
 *
 * If non of the percentage is configured the default values are defined by mPOS SDK 10%, 15% and 20%
 */
class AskForTipPercentageChoiceStepParametersBuilder() {
    var percentage1: BigDecimal = BigDecimal(10)
        private set
    var percentage2: BigDecimal = BigDecimal(15)
        private set
    var percentage3: BigDecimal = BigDecimal(20)
        private set
    /**
     * Null means custom was never called. In that case build substitutes a default Normal
     * instance. When custom is called more than once, the last call wins.
     */
    var customTippingParameters: TippingParameters.BasicTippingParameters.Normal? = null
        private set
    var showTotalAmountConfirmationScreen = false
        private set

    /**
     * All three options are replaced together. Each given value passes through trimTailingZeros,
     * while the defaults of 10, 15 and 20 are used unchanged.
     */
    fun percentages(option1: BigDecimal, option2: BigDecimal, option3: BigDecimal): AskForTipPercentageChoiceStepParametersBuilder {
        percentage1 = option1.trimTailingZeros()
        percentage2 = option2.trimTailingZeros()
        percentage3 = option3.trimTailingZeros()
        return this
    }

    @Deprecated(message = "This method will be removed by the end of 2021.", replaceWith = ReplaceWith("custom(CustomTipParametersBuilder())"), level = DeprecationLevel.WARNING)
    fun custom(parameters: TippingParameters.BasicTippingParameters.Normal): AskForTipPercentageChoiceStepParametersBuilder {
        customTippingParameters = parameters
        return this
    }

    /**
     * Optional method to configure the tipping parameters if free percentage choice is selected.
     * If non is configured [TippingParameters.BasicTippingParameters.Normal] are used with its default values
     *
     * @param builder The builder of the tipping parameters to define the initial amount and its limitations.
     * @return The builder to further configure the process step.
     */
    fun custom(builder: CustomTipParametersBuilder): AskForTipPercentageChoiceStepParametersBuilder {
        // The given builder is built at this call, not when build() runs on this builder.
        customTippingParameters = builder.build()
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipPercentageChoiceStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    /**
     * Each call creates a new parameters object from the current fields, so one builder can
     * produce several results.
     */
    fun build() = TippingProcessStepParameters(
            TippingParameters.PercentageChoice(
                    this.percentage1,
                    this.percentage2,
                    this.percentage3,
                    this.customTippingParameters ?: TippingParameters.BasicTippingParameters.Normal(),
                    this.showTotalAmountConfirmationScreen
            )
    )

}
