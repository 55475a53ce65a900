/*
 * Callback reporting either plain success or failure with an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface WorkflowCallback {

    void success();

    void failure(MposError error);

}
