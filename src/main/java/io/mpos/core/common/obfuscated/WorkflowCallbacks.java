/*
 * Signals a workflow's success or failure, with no result or error details.
 */
package io.mpos.core.common.obfuscated;

public interface WorkflowCallbacks {
    void onSuccess();

    void onFailure();
}
