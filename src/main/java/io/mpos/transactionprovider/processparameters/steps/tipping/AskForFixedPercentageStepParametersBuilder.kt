/*
 * Holds one fixed tip percentage and wraps it as Fixed tipping parameters inside process step
 * parameters whenever build runs.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros
import java.math.BigDecimal

class AskForFixedPercentageStepParametersBuilder() {

    /**
     * Defaults to 10 percent when fixedPercentage is never called.
     */
    var fixedPercentage = BigDecimal(10)
        private set

    fun fixedPercentage(fixedPercentage: BigDecimal): AskForFixedPercentageStepParametersBuilder {
        // Only values passed here go through trimTailingZeros; the default of 10 reaches build
        // unchanged.
        this.fixedPercentage = fixedPercentage.trimTailingZeros()
        return this
    }

    fun build() = TippingProcessStepParameters(TippingParameters.Fixed(this.fixedPercentage))

}
