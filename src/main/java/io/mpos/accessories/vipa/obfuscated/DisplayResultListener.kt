package io.mpos.accessories.vipa.obfuscated

import io.mpos.errors.MposError

/**
 * Told whether a [VipaStepHandler] that yields no data succeeded. The names of each group
 * (onSuccess/onComplete/onLogLevelSet and onFailure/onError/onLogLevelError) are one member.
 */
interface DisplayResultListener {
    fun onSuccess(chainHandler: VipaStepHandler) {
        onComplete(chainHandler)
    }

    fun onComplete(chainHandler: VipaStepHandler) {
        onLogLevelSet(chainHandler)
    }

    fun onLogLevelSet(chainHandler: VipaStepHandler) {
        onSuccess(chainHandler)
    }

    fun onFailure(chainHandler: VipaStepHandler, error: MposError) {
        onError(chainHandler, error)
    }

    fun onError(chainHandler: VipaStepHandler, error: MposError) {
        onLogLevelError(chainHandler, error)
    }

    fun onLogLevelError(chainHandler: VipaStepHandler, error: MposError) {
        onFailure(chainHandler, error)
    }
}
