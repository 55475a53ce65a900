/*
 * Collects the process steps to run during a transaction, built through the nested Builder. The
 * instance keeps the builder's own set rather than a copy. Steps added to the same builder after
 * build() therefore also show up in instances built earlier.
 */
package io.mpos.transactionprovider.processparameters;

import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class TransactionProcessParameters implements Serializable {

    private Set<ProcessStepParameters> mSteps;

    private TransactionProcessParameters() {
    }

    private TransactionProcessParameters(Builder builder) {
        this.mSteps = builder.steps;
    }

    public Set<ProcessStepParameters> getSteps() {
        return mSteps;
    }

    public static class Builder {

        /**
         * This is a HashSet, so adding a step equal to one already present changes nothing.
         * Iteration order also need not match the order in which steps were added.
         */
        private Set<ProcessStepParameters> steps = new HashSet<>();

        @Deprecated
        public Builder addAskForTipStep() {
            // Makes a tipping step that asks the shopper for a tip amount.
            TippingProcessStepParameters params = new TippingProcessStepParameters.Builder().askForTipAmount().build();
            steps.add(params);
            return this;
        }

        @Deprecated
        public Builder addAskForTipStep(BigDecimal suggestedAmount) {
            // Same tipping step as above, with a suggested tip amount added.
            TippingProcessStepParameters params = new TippingProcessStepParameters.Builder().askForTipAmount().suggestedAmount(suggestedAmount).build();
            steps.add(params);
            return this;
        }

        public Builder addStep(ProcessStepParameters stepParameters) {
            steps.add(stepParameters);
            return this;
        }

        public TransactionProcessParameters build() {
            return new TransactionProcessParameters(this);
        }

    }
}
