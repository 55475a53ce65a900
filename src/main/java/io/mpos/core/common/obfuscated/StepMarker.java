/*
 * Empty interface; implementing it adds no methods.
 */
package io.mpos.core.common.obfuscated;

public interface StepMarker {
}
