/*
 * One step of a process: it runs against a context, reports success or failure to a listener and
 * can be cancelled.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;

public interface ProcessStep {

    void execute(ProcessStepContext context, SuccessFailureListener listener, Profiler profiler);

    void cancel();
}
