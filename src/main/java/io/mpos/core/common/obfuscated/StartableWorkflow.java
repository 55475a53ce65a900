/*
 * Workflow that can be started with an offline transaction listener, aborted, and interacted with
 * as a WorkflowInteraction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.WorkflowInteraction;

public interface StartableWorkflow extends AbortableWorkflow, WorkflowInteraction {

    void start(OfflineTransactionListener listener);

}
