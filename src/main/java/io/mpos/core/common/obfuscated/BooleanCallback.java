/*
 * Callback that receives a single boolean outcome and has no failure path.
 */
package io.mpos.core.common.obfuscated;

public interface BooleanCallback {
    void success(boolean result);
}
