/*
 * Empty marker interface that bounds the result type a StepCallback accepts.
 */
package io.mpos.core.common.obfuscated;

public interface StepResultMarker {

}
