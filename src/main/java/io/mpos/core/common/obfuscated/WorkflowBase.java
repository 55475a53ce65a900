/*
 * Base for workflows, holding the ProcessingWorkflowFactory and Profiler passed by subclasses. The
 * profiler is fixed at construction, while the fragment factory can be replaced.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;

public abstract class WorkflowBase {

    /**
     * Public and replaceable through setFragmentFactory, so getFragmentFactory returns whichever
     * factory was set last.
     */
    public ProcessingWorkflowFactory fragmentFactory;

    private final Profiler profiler;

    public WorkflowBase(ProcessingWorkflowFactory fragmentFactory, Profiler profiler) {
        this.fragmentFactory = fragmentFactory;
        this.profiler = profiler;
    }

    protected ProcessingWorkflowFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public void setFragmentFactory(ProcessingWorkflowFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    protected Profiler getProfiler() {
        return profiler;
    }

}
