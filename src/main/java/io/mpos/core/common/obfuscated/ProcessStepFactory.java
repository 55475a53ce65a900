/*
 * Builds the executor for one process step from its parameters. TIPPING is the only type handled,
 * and it yields a TippingProcessStep built with the shared TippingValidatorImpl instance.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidatorImpl;
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;

public class ProcessStepFactory {
    public ProcessExecutor createStep(ProcessStepParameters parameters) {
        // Null parameters or a null type are rejected before the switch, because a switch on a
        // null enum would throw NullPointerException.
        if (parameters == null || parameters.getType() == null) {
            throw new IllegalArgumentException("Don't know how to build " + parameters);
        }

        switch (parameters.getType()) {
            case TIPPING:
                // Type and class must agree: TIPPING parameters that are not
                // TippingProcessStepParameters are rejected.
                if (parameters instanceof TippingProcessStepParameters) {
                    return new TippingProcessStep(((TippingProcessStepParameters) parameters).getParameters(), TippingValidatorImpl.INSTANCE);
                } else {
                    throw new IllegalArgumentException("ParametersStep type doesn't correspond to its class");
                }
        }

        // Reached for any type without a case in the switch.
        throw new IllegalArgumentException("Don't know how to build " + parameters);
    }
}
