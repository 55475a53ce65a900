package io.mpos.core.common.obfuscated;

/**
 * The bound on the type parameter means only ResultMarker types can be delivered as step results.
 */
public interface CompletionCallback<T extends ResultMarker> {
    /**
     * Callback for completion of a given step.
     * @param result Result of the step process with details.
     */
    void completed(T result);
}
