/*
 * Each default hook runs the passed continuation at once and ignores its other arguments, so an
 * implementer can override a hook to wrap or delay that continuation.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener

interface CardProcessingCallbacks : CardProcessingStartTransactionListener {

    fun onStarted(runnable: () -> Unit) {
        runnable()
    }

    fun onStartFailed(mposError: MposError, runnable: () -> Unit) {
        runnable()
    }

    fun onAborted(runnable: () -> Unit) {
        runnable()
    }

}
