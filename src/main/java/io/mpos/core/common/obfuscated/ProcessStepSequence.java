/*
 * Executes a set of step parameters in turn. For each one it builds an executor through the
 * factory and passes it the shared context and profiler. A failure goes to the callback and stops
 * the chain, and running out of parameters reports completion. cancel forwards to the executor
 * built most recently.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;

import java.util.Iterator;
import java.util.Set;

public class ProcessStepSequence {

    private ProcessStepFactory stepFactory;
    private ProcessStepCallback callback;
    private ProcessStepContext context;
    private ProcessExecutor currentStep;
    private Profiler profiler;

    public ProcessStepSequence(ProcessStepFactory stepFactory, ProcessStepCallback callback, ProcessStepContext context, Profiler profiler) {
        this.stepFactory = stepFactory;
        this.callback = callback;
        this.context = context;
        this.profiler = profiler;
    }

    public void start(Set<ProcessStepParameters> steps) {
        // Steps run in the order the Set's iterator gives, and an empty set reports completion at
        // once.
        runNext(steps.iterator());
    }

    // Runs the steps one after another; the next one starts when the previous succeeded
    private void runNext(Iterator<ProcessStepParameters> steps) {
        if (steps.hasNext()) {
            final SuccessFailureListener listener = new SuccessFailureListener() {
                @Override
                public void onSuccess(Object extraInfo) {
                    // The next step is built and started from inside the previous step's success
                    // callback, using the same iterator.
                    runNext(steps);
                }

                @Override
                public void onFailure(MposError mposError) {
                    // Steps still left in the iterator are not run after a failure.
                    callback.onStepFailed(mposError);
                }
            };

            ProcessStepParameters parameters = steps.next();
            // createStep throws IllegalArgumentException for parameters it cannot build. The
            // exception leaves runNext through start or the previous step's success callback, and
            // no callback is called.
            currentStep = stepFactory.createStep(parameters);

            currentStep.execute(context, listener, profiler);
        } else {
            callback.onStepCompleted();
        }
    }

    public void cancel() {
        // Before start nothing is cancelled. After the last step, currentStep still refers to that
        // step.
        if (currentStep != null) {
            currentStep.cancel();
        }
    }
}
