/*
 * Callback through which a step hands back its result when it completes.
 */
package io.mpos.core.common.obfuscated;

public interface StepCallback<T extends StepResultMarker> {

    void completed(T result);

}
