/*
 * Base for a transaction process that works through one attached step at a time. start may run
 * once until resetState clears the flag. Abort queries and abort requests go to the attached step
 * only when that step implements Abortable.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactionprovider.StartableTransactionProcess;

public abstract class AbstractStepTransactionProcess implements Abortable, StartableTransactionProcess {
    protected final ProcessLogger logger;
    protected StepData step;
    protected boolean started;

    public AbstractStepTransactionProcess(String tag) {
        this.logger = new ProcessLogger(tag);
    }


    @Override
    public synchronized void start() {
        if (started) {
            throw new MposRuntimeException(
                    new DefaultMposError(
                            ErrorType.INTERNAL_INCONSISTENCY,
                            String.format("Process step '%s' already started", getClass().getSimpleName())));
        }
        started = true;
    }

    protected void resetState() {
        this.step = null;
        started = false;
    }

    @Override
    public boolean canBeAborted() {
        // With no step attached, or with a step that is not Abortable, the process reports that it
        // cannot be aborted, and requestAbort returns false.
        if (this.step instanceof Abortable) {
            return ((Abortable) this.step).canBeAborted();
        }
        return false;
    }

    @Override
    public boolean requestAbort() {
        if (this.step instanceof Abortable) {
            return ((Abortable) this.step).requestAbort();
        }
        return false;
    }

    /**
     * The new step replaces any earlier one without detaching it, so abort calls go to whichever
     * step was attached last.
     */
    protected void attachStep(StepData step) {
        this.logger.log(String.format("attach step '%s'", step));
        this.step = step;
    }

    protected void detachStep() {
        this.logger.log(String.format("detach step '%s'", this.step));
        this.step = null;
    }
}
