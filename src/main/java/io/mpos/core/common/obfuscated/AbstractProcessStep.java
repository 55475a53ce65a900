/*
 * Tracks whether a process step has been started and which sub-step is currently attached, and
 * routes abort queries and requests to that sub-step. start() only sets the started flag and
 * rejects a second call until reset() clears it. attachStep and detachStep swap the current
 * sub-step and log the change, so abort handling follows whichever step was attached most
 * recently.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactionprovider.StartableTransactionProcess;

/**
 * mPOS internal base class of process steps which are building blocks of transaction processes.
 */
public abstract class AbstractProcessStep implements Abortable, StartableTransactionProcess {

    /**
     * Null when no sub-step is attached; in that case, or when the step is not Abortable,
     * canBeAborted and requestAbort return false.
     */
    protected StepMarker currentStep;
    protected final TaggedLogger log;
    protected boolean started;

    public AbstractProcessStep(String tag) {
        this.log = new TaggedLogger(tag);
    }

    @Override
    public synchronized void start() {
        if (started) {
            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY,
                    String.format("Process step '%s' already started", getClass().getSimpleName()));
        }
        started = true;
    }

    protected void reset() {
        currentStep = null;
        started = false;
    }

    @Override
    public boolean canBeAborted() {
        if (currentStep instanceof Abortable) {
            return ((Abortable) currentStep).canBeAborted();
        }
        return false;
    }

    @Override
    public boolean requestAbort() {
        if (currentStep instanceof Abortable) {
            return ((Abortable) currentStep).requestAbort();
        }
        return false;
    }

    protected void attachStep(StepMarker step) {
        log.log(String.format("attach step '%s'", step));
        currentStep = step;
    }

    protected void detachStep() {
        log.log(String.format("detach step '%s'", currentStep));
        currentStep = null;
    }
}
