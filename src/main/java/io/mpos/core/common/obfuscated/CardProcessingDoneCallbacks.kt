/*
 * Adds three completion hooks to the start-transaction listener, and each default body calls the
 * passed continuation at once.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener

interface CardProcessingDoneCallbacks : CardProcessingStartTransactionListener {

    fun whenDone(done: () -> Unit) {
        done()
    }
    /**
     * The default ignores the error.
     */
    fun whenFailed(error: MposError, done: () -> Unit) {
        done()
    }
    fun whenFinished(done: () -> Unit) {
        done()
    }
}
