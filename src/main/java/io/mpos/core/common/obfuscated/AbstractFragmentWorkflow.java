/*
 * Base class that keeps the PaymentWorkflowFactory and Profiler a workflow was built with; the
 * factory can later be replaced through the public field or setter, while the profiler stays
 * fixed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;

public abstract class AbstractFragmentWorkflow {
    /**
     * Public and not final, so a replacement made through the field or the setter is what
     * getFragmentFactory returns afterwards.
     */
    public PaymentWorkflowFactory fragmentFactory;
    private final Profiler profiler;

    public AbstractFragmentWorkflow(PaymentWorkflowFactory fragmentFactory, Profiler profiler) {
        this.fragmentFactory = fragmentFactory;
        this.profiler = profiler;
    }

    public void setFragmentFactory(PaymentWorkflowFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    protected PaymentWorkflowFactory getFragmentFactory() {
        return fragmentFactory;
    }

    protected Profiler getProfiler() {
        return profiler;
    }
}
