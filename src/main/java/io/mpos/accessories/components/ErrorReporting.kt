/*
 * Logs a throwable from a component step and, unless it is a cancellation, reports it through the
 * ErrorListener's failure(). An MposRuntimeException passes on its own MposError. Other exceptions
 * are wrapped in DefaultMposError. Throwables that are not exceptions become an
 * INTERNAL_INCONSISTENCY error.
 */
package io.mpos.accessories.components

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import java.util.concurrent.CancellationException

internal fun ErrorListener.reportException(tag: String, t: Throwable) =
    when (t) {
        is CancellationException -> {
            // Do not report this to the callback
            logDebug(tag, "component step was cancelled")
        }
        is MposRuntimeException -> {
            logError(tag, "MposError", t)
            val error: MposError = t.error
            failure(error)
        }
        is Exception -> {
            logError(tag, "Exception", t)
            failure(DefaultMposError(t))
        }
        else -> {
            logError(tag, "Throwable", t)
            // Only the message is kept here, not the throwable itself.
            failure(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, t.message))
        }
    }
