/*
 * Marker type that bounds the results accepted by CompletionCallback.
 */
package io.mpos.core.common.obfuscated;

public interface ResultMarker {
}
