/*
 * Callback that receives the MposError built when a step, such as a FailureContinuation, fails.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface FailureListener {
    void onFailure(MposError mposError);
}
