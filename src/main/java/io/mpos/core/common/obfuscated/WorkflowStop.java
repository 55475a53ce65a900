/*
 * Two values that tell a normal workflow stop apart from an aborted one.
 */
package io.mpos.core.common.obfuscated;

public enum WorkflowStop {
    NORMAL,
    ABORT
}
