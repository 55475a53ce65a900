/*
 * Base for process steps that keep a holder to report to, a logger made from the given tag, and a
 * started flag that stops a step from being started twice.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

public abstract class AbstractProcessStep implements StepData {

    protected ProcessHolder listener;
    protected final ProcessLogger logger;
    protected boolean started;
    protected boolean finished;

    public AbstractProcessStep(String tag, ProcessHolder listener) {
        this.listener = listener;
        this.logger = new ProcessLogger(tag);
    }

    /**
     * Synchronized so that two concurrent callers cannot both see started as false. A second call
     * before tearDownStep throws an internal-inconsistency error naming the concrete class.
     */
    protected synchronized void startStep() {
        if (started) {
            throw new MposRuntimeException(
                    new DefaultMposError(
                            ErrorType.INTERNAL_INCONSISTENCY,
                            String.format("Process step '%s' already started",
                                          getClass().getSimpleName())));
        }
        started = true;
    }

    protected void tearDownStep() {
        started = false;
    }
}
