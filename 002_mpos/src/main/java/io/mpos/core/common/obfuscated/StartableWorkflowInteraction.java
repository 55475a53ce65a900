/*
 * Workflow interaction that is started with a fallback-transaction listener and also offers the
 * Abortable2 abort calls.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.WorkflowInteraction;

public interface StartableWorkflowInteraction extends WorkflowInteraction, Abortable2 {
    void start(FallbackTransactionListener fallbackTransactionListener);
}
