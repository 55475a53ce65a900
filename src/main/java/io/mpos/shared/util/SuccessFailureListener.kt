/*
 * A callback contract that reports either a result of type T or an MposError.
 */
package io.mpos.shared.util

import io.mpos.errors.MposError

interface SuccessFailureListener<T> {
    fun onSuccess(t: T)

    fun onFailure(error: MposError)
}
