/*
 * Mutable holder for one TransactionProcessStateTracker, shared by the steps it is passed to; it
 * holds null until setProcess is called.
 */
package io.mpos.core.common.obfuscated;

public class ProcessHolder {

    private TransactionProcessStateTracker process;

    public TransactionProcessStateTracker getProcess() {
        return process;
    }

    public void setProcess(TransactionProcessStateTracker process) {
        this.process = process;
    }
}
