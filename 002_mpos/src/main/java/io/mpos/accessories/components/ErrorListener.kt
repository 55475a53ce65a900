/*
 * Sends any throwable from a component step to an ErrorListener. It logs the throwable, then calls
 * failure() with an error object, except on cancellation.
 */
package io.mpos.accessories.components

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import java.util.concurrent.CancellationException

/**
 * Logs the exception and reports it via the listener's failure() method; cancellations are only logged.
 */
fun ErrorListener.reportException(tag: String, t: Throwable): Unit? =
    when(t){
        is CancellationException -> {
            // This branch makes no failure() call, so a cancelled step is logged but never
            // reported as a failure.
            logDebug(tag, "component step was cancelled")
        }
        is MposRuntimeException -> {
            logError(tag, "MposError", t)
            // The exception's own error goes to the listener unwrapped.
            val error = t.error
            failure(error)
        }
        is Exception -> {
            logError(tag, "Exception", t)
            // Any other Exception is wrapped so the listener still receives an error object.
            failure(DefaultMposError(t))
        }
        else -> {
            logError(tag, "Throwable", t)
            // Non-Exception throwables keep only their message and are reported as
            // INTERNAL_INCONSISTENCY.
            failure(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, t.message))
        }
    }
