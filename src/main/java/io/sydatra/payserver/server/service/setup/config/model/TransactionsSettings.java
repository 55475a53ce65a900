/*
 * Holds two transaction feature flags, signature actions and automatic reversals, both off unless
 * set.
 */
package io.sydatra.payserver.server.service.setup.config.model;

public class TransactionsSettings {

    private boolean enableSignatureActions;

    private boolean enableAutoReversals;

    /**
     * Primitive booleans already default to false, so this constructor states the default
     * explicitly and does not change it.
     */
    public TransactionsSettings() {
        this.enableSignatureActions = false;
        this.enableAutoReversals = false;
    }

    public boolean isEnableSignatureActions() {
        return enableSignatureActions;
    }

    public void setEnableSignatureActions(boolean enableSignatureActions) {
        this.enableSignatureActions = enableSignatureActions;
    }

    public boolean isEnableAutoReversals() {
        return enableAutoReversals;
    }

    public void setEnableAutoReversals(boolean enableAutoReversals) {
        this.enableAutoReversals = enableAutoReversals;
    }
}
