package io.mpos.transactionprovider.processparameters.steps

/**
 * The parameters of one step of a transaction process; the type tells which step.
 */
interface ProcessStepParameters {
    val type: ProcessStepParametersType
}
