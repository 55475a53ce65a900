/*
 * Step processing state; on ABORT, fragment stages return early.
 */
package io.mpos.core.common.obfuscated;

public enum StepStatus {
    CONTINUE, ABORT;
}
