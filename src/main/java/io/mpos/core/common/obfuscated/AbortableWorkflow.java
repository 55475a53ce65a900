/*
 * Defines how a running workflow is aborted: on request with the outcome sent to a callback, after
 * a check whether aborting is allowed, or when the accessory disconnects.
 */
package io.mpos.core.common.obfuscated;

public interface AbortableWorkflow {

    void abort(WorkflowCallback callback);

    boolean canBeAborted();

    void abortAsResultOfAccessoryDisconnect();

}
