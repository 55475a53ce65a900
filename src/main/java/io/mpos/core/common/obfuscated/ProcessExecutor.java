/*
 * Contract for running a process with a step context, a success/failure listener and a profiler,
 * plus cancel.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;

public interface ProcessExecutor {

    void execute(ProcessStepContext context, SuccessFailureListener listener, Profiler stepProfiler);

    void cancel();
}
