package io.mpos.core.common.obfuscated;

/**
 * Common step context data accessible for all steps of the process.
 */
public class StepContext {

    /**
     * Shared by all steps. It stays null until setContext is called, and steps dereference it
     * without a null check.
     */
    private TransactionProcessStateController context;

    public TransactionProcessStateController getContext() {
        return context;
    }

    public void setContext(TransactionProcessStateController context) {
        this.context = context;
    }
}
