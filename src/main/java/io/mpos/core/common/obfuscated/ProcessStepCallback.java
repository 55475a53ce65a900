/*
 * Told when a step sequence ends: all steps succeeded, or the first step failed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface ProcessStepCallback {

    void onStepCompleted();

    void onStepFailed(MposError error);

}
