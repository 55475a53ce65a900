/*
 * Builds tipping step parameters that offer a single fixed percentage, 10 unless set, wrapped as
 * TippingParameters.Fixed inside TippingProcessStepParameters.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros

import java.math.BigDecimal

class AskForFixedPercentageStepParametersBuilder {

    var fixedPercentage = BigDecimal(10)
        private set
    
    fun fixedPercentage(fixedPercentage: BigDecimal): AskForFixedPercentageStepParametersBuilder {
        this.fixedPercentage = fixedPercentage.trimTailingZeros()
        return this
    }
    
    fun build(): TippingProcessStepParameters {
        // Each build call wraps the current percentage in a new parameters object, so the builder
        // can be reused.
        val fixedParameter = TippingParameters.Fixed(fixedPercentage)
        val parameter = TippingProcessStepParameters(wrappedParameter = fixedParameter)
        return parameter
    }
}
