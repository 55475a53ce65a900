package io.mpos.core.common.obfuscated;

/**
 * Implemented by steps that can be cancelled while running.
 */
public interface Abortable {

    /**
     * Requests the abort of the current operation.
     *
     * @return true if the operation can be aborted
     */
    boolean requestAbort();

    /**
     * @return true if the operation can be aborted, otherwise false.
     */
    boolean canBeAborted();
}
