/*
 * The three outcomes a step reports through StepResult.getStatus.
 */
package io.mpos.core.common.obfuscated;

public enum ResultStatus {
    ABORTED,
    FAILED,
    SUCCESS
}
