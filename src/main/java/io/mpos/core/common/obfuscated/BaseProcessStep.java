/*
 * Shared base for process steps, holding a tagged logger, the step context and the started and
 * aborted flags. begin throws an internal-inconsistency exception if the step is already started,
 * and tearDown clears started so the step can begin again.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

public abstract class BaseProcessStep implements StepMarker {
    protected final TaggedLogger stepName;
    /**
     * Subclasses set this flag; tearDown here does not reset it.
     */
    protected boolean aborted;
    protected boolean started;
    protected StepContext context;

    public BaseProcessStep(String stepName, StepContext context) {
        this.context = context;
        this.stepName = new TaggedLogger(stepName);
    }

    protected synchronized void begin() {
        String.format("process step '%s' started", getClass().getSimpleName());
        if (started) {
            throw new MposRuntimeException(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    String.format("Process step '%s' already started", getClass().getSimpleName()));
        }
        started = true;
    }

    protected synchronized void tearDown() {
        String.format("process step '%s' teardown ", this);
        started = false;
    }
}
