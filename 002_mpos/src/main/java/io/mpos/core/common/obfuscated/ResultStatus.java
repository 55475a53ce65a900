/*
 * Outcome of a step, carried to its StepCallback in a StepResult.
 */
package io.mpos.core.common.obfuscated;

public enum ResultStatus {

    ABORTED,
    FAILED,
    SUCCESS


}
