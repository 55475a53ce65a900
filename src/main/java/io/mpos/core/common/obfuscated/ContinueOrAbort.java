/*
 * Two-way decision between going on with the current flow and aborting it.
 */
package io.mpos.core.common.obfuscated;

public enum ContinueOrAbort {
    CONTINUE,
    ABORT
}
