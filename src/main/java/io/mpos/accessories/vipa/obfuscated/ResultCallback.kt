package io.mpos.accessories.vipa.obfuscated

import io.mpos.errors.MposError

/**
 * Receives the result of a [VipaStepHandler], or its error. onSuccess/onResult and
 * onError/onFailure are the same two members under the names the callers use.
 */
interface ResultCallback<T> {
    fun onSuccess(chainHandler: VipaStepHandler, data: T) {
        onResult(chainHandler, data)
    }

    fun onResult(chainHandler: VipaStepHandler, data: T) {
        onSuccess(chainHandler, data)
    }

    fun onError(chainHandler: VipaStepHandler, error: MposError) {
        onFailure(chainHandler, error)
    }

    fun onFailure(chainHandler: VipaStepHandler, error: MposError) {
        onError(chainHandler, error)
    }
}
