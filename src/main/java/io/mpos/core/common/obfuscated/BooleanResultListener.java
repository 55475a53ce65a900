/*
 * Delivers a single boolean result through its one success callback.
 */
package io.mpos.core.common.obfuscated;

public interface BooleanResultListener {
    void success(boolean hasProvisionedDcapi);
}
