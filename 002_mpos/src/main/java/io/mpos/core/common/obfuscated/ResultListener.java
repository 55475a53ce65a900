/*
 * Reports an operation's outcome: success, or a failure carrying an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface ResultListener {
    void success();
    void failure(MposError error);
}
