/*
 * Password reset outcome: success carries no data, failure an MposError.
 */
package io.mpos.shared.processors.listener;

import io.mpos.errors.MposError;

public interface AccountProcessorPasswordResetRequestListener {
    void success();
    void failure(MposError error);
}
