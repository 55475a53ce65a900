/*
 * Generic callback for an asynchronous file operation, receiving either the content of type T or a
 * non-null error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

import org.jetbrains.annotations.NotNull;

public interface FileOperationCallback<T> {
    void onSuccess(T content);

    void onFailure(@NotNull MposError error);
}
