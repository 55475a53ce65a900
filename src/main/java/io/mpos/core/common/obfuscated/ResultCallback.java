/*
 * Generic callback carrying either a value of type T on success or an MposError on failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface ResultCallback<T> {

    void onSuccess(T t);

    void onFailure(MposError error);

}
