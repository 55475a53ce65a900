package io.mpos.transactionprovider.processparameters.steps;

/**
 * The kind of a process step's parameters.
 */
public enum ProcessStepParametersType {
    TIPPING
}
